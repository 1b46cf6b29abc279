/* Stand-in for the Sqoop client library's Preconditions (outside code that can't be had). */
package org.apache.sqoop.utils;

import org.apache.sqoop.common.ErrorCode;
import org.apache.sqoop.common.SqoopException;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean condition, ErrorCode code, String detail) {
        if (!condition) {
            throw new SqoopException(code, detail);
        }
    }
}
