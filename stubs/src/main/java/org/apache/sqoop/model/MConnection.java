/* Stand-in for the Sqoop client library's MConnection (outside code that can't be had). */
package org.apache.sqoop.model;

public class MConnection extends MPersistableEntity {
    private final long connectorId;
    private final MConnectionForms connectorPart;

    /**
     * This stub keeps only a connector part, while Sqoop's MConnection also holds a framework
     * part.
     */
    public MConnection(long connectorId, MConnectionForms connectorPart) {
        this.connectorId = connectorId;
        this.connectorPart = connectorPart;
    }

    public long getConnectorId() {
        return connectorId;
    }

    public MConnectionForms getConnectorPart() {
        return connectorPart;
    }

    @Override
    public String toString() {
        return getPersistenceId() + "#" + getName() + "<connector " + connectorId + ">" + connectorPart;
    }
}
