/* Stand-in for the Sqoop client library's MConnector (outside code that can't be had). */
package org.apache.sqoop.model;

public class MConnector extends MPersistableEntity {
    private final String uniqueName;

    public MConnector(long id, String uniqueName) {
        setPersistenceId(id);
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }
}
