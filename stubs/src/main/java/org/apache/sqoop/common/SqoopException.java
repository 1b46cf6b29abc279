/*
 * Stand-in for the Sqoop client library's SqoopException (outside code that can't be had). The
 * message is "CODE:message", followed by " - detail" when a detail is given.
 */
package org.apache.sqoop.common;

public class SqoopException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public SqoopException(ErrorCode code) {
        this(code, null, null);
    }

    public SqoopException(ErrorCode code, String detail) {
        this(code, detail, null);
    }

    public SqoopException(ErrorCode code, Throwable cause) {
        this(code, null, cause);
    }

    public SqoopException(ErrorCode code, String detail, Throwable cause) {
        super(code.getCode() + ":" + code.getMessage() + (detail == null ? "" : " - " + detail), cause);
        this.errorCode = code;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
