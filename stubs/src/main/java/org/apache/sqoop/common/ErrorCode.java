/* Stand-in for the Sqoop client library's ErrorCode (outside code that can't be had). */
package org.apache.sqoop.common;

public interface ErrorCode {
    String getCode();

    String getMessage();
}
