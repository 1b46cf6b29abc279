/* Stand-in for the Sqoop client library's CommonError codes (outside code that can't be had). */
package org.apache.sqoop;

import org.apache.sqoop.common.ErrorCode;

public enum CommonError implements ErrorCode {
    PARAMETER_EMPTY("A required parameter is empty");

    private final String message;

    CommonError(String message) {
        this.message = message;
    }

    @Override
    public String getCode() {
        return name();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
