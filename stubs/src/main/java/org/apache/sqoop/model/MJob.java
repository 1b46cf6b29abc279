/* Stand-in for the Sqoop client library's MJob, with its trans, queue and priority (outside code that can't be had). */
package org.apache.sqoop.model;

public class MJob extends MPersistableEntity {
    public enum Type {
        IMPORT, EXPORT
    }

    private final long connectorId;
    private final long connectionId;
    private final Type type;
    private final String jobDescription;
    private final MJobForms connectorPart;
    private final MJobForms frameworkPart;
    private String trans;
    private String jobQueue;
    private String queuePriority;

    public MJob(long connectorId, long connectionId, Type type, String jobDescription,
            MJobForms connectorPart, MJobForms frameworkPart, String trans) {
        this.connectorId = connectorId;
        this.connectionId = connectionId;
        this.type = type;
        this.jobDescription = jobDescription;
        this.connectorPart = connectorPart;
        this.frameworkPart = frameworkPart;
        this.trans = trans;
    }

    public MJob(long connectorId, long connectionId, Type type, String jobDescription,
            MJobForms connectorPart, MJobForms frameworkPart, String trans, String jobQueue,
            String queuePriority) {
        this(connectorId, connectionId, type, jobDescription, connectorPart, frameworkPart, trans);
        this.jobQueue = jobQueue;
        this.queuePriority = queuePriority;
    }

    public long getConnectorId() {
        return connectorId;
    }

    public long getConnectionId() {
        return connectionId;
    }

    public Type getType() {
        return type;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public MJobForms getConnectorPart() {
        return connectorPart;
    }

    public MJobForms getFrameworkPart() {
        return frameworkPart;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getJobQueue() {
        return jobQueue;
    }

    public String getQueuePriority() {
        return queuePriority;
    }

    @Override
    public String toString() {
        return getPersistenceId() + "#" + getName() + "<" + type + ", connection " + connectionId
                + ", queue " + jobQueue + ", priority " + queuePriority + ">" + connectorPart + frameworkPart;
    }
}
