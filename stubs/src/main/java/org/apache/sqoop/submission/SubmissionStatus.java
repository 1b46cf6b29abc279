/* Stand-in for the Sqoop client library's SubmissionStatus (outside code that can't be had). */
package org.apache.sqoop.submission;

public enum SubmissionStatus {
    PREBOOTING, BOOTING, RUNNING, SUCCEEDED, FAILED, FAILURE_ON_SUBMIT, NEVER_EXECUTED, UNKNOWN;

    public boolean isFailure() {
        return this == FAILED || this == FAILURE_ON_SUBMIT;
    }
}
