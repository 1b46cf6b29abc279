/* Stand-in for the Sqoop client library's validation Status (outside code that can't be had). */
package org.apache.sqoop.validation;

public enum Status {
    FINE, UNACCEPTABLE;

    public boolean canProceed() {
        return this != UNACCEPTABLE;
    }
}
