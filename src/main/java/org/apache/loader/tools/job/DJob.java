/*
 * Holds one job's definition: its name, ids, queue, priority and connection, plus its settings
 * split into a connector map and a framework map. The behaviour for each job kind comes from a
 * JobType. The string constructor looks that type up in a static registry by Sqoop job direction
 * and connection type. saveValue passes each key to that type, which puts it into one of the two
 * maps. getHelpMsg lists the keys the type knows, and the map getters return the live maps.
 * Connection name, type and id are kept in the DConnection and read or written through it.
 */
package org.apache.loader.tools.job;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.loader.tools.connection.DConnection;
import org.apache.loader.tools.job.impl.FtpExportJob;
import org.apache.loader.tools.job.impl.FtpImportJob;
import org.apache.loader.tools.job.impl.HdfsExportJob;
import org.apache.loader.tools.job.impl.HdfsImportJob;
import org.apache.loader.tools.job.impl.JdbcExportJob;
import org.apache.loader.tools.job.impl.JdbcImportJob;
import org.apache.loader.tools.job.impl.MySQLExportJob;
import org.apache.loader.tools.job.impl.MySQLImportJob;
import org.apache.loader.tools.job.impl.OracleExportJob;
import org.apache.loader.tools.job.impl.OracleImportJob;
import org.apache.loader.tools.job.impl.OraclePartitionExportJob;
import org.apache.loader.tools.job.impl.OraclePartitionImportJob;
import org.apache.loader.tools.job.impl.SftpExportJob;
import org.apache.loader.tools.job.impl.SftpImportJob;
import org.apache.loader.tools.job.impl.VoltDBExportJob;
import org.apache.loader.tools.job.impl.VoltDBImportJob;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.sqoop.model.MJob;

/**
 * It's to store the Job's data.
 */
public class DJob {
	private final String jobName;
	private Long jobId;
	private String queue;
	private String priority;
	private String trans;
	private String jobDescription;

	private String storageType;

	private final JobType jobType;

	private final DConnection dConnection;

	/**
	 * Filled once at class load and searched linearly by getJobType; a job kind not added here
	 * can't be built through the string constructor.
	 */
	private static final Set<JobType> jobSet = new HashSet<JobType>();
	static {
		jobSet.add(SftpImportJob.getInstance());
		jobSet.add(SftpExportJob.getInstance());
		jobSet.add(FtpImportJob.getInstance());
		jobSet.add(FtpExportJob.getInstance());
		jobSet.add(HdfsImportJob.getInstance());
		jobSet.add(HdfsExportJob.getInstance());
		jobSet.add(JdbcImportJob.getInstance());
		jobSet.add(JdbcExportJob.getInstance());
		jobSet.add(VoltDBImportJob.getInstance());
		jobSet.add(VoltDBExportJob.getInstance());
		jobSet.add(MySQLImportJob.getInstance());
		jobSet.add(MySQLExportJob.getInstance());
		jobSet.add(OracleImportJob.getInstance());
		jobSet.add(OracleExportJob.getInstance());
		jobSet.add(OraclePartitionImportJob.getInstance());
		jobSet.add(OraclePartitionExportJob.getInstance());
	}

	private static JobType getJobType(String jobType, String connType) {
		// The direction text must match an MJob.Type constant name exactly, such as "IMPORT" or
		// "EXPORT"; anything else throws IllegalArgumentException before the search.
		MJob.Type jType = MJob.Type.valueOf(jobType);
		// Returns the first registered type whose direction and connection type both match the
		// input.
		for (JobType typeInstance : jobSet) {
			if (jType.equals(typeInstance.getJobType())
					&& typeInstance.getConnectionType().equals(connType)) {
				return typeInstance;
			}
		}
		// The message names only the connection type, even when it is the direction that found no
		// match.
		throw new LoadException(LoadSqoopError.UNSUPPORT_JOB_TYPE,
				"Input type: " + connType);
	}

	/**
	 * Filled only through saveValue and setStorageType; the getters hand these maps out directly,
	 * so callers see and can change later contents.
	 */
	private final Map<String, String> connectorPart = new HashMap<String, String>();
	private final Map<String, String> frameworkPart = new HashMap<String, String>();

	public DJob(String jobName, JobType jobType, String queue,
			String priority, DConnection dConnection) {
		this.jobName = jobName;
		this.jobType = jobType;
		this.queue = queue;
		this.priority = priority;
		this.dConnection = dConnection;
	}

	public DJob(String jobName, String jobType, String connType, String queue,
			String priority) {
		// The type is resolved before the object exists, so an unsupported combination throws and
		// no DJob is built; the new DConnection gets only the type, and its name and id are set
		// later through the setters.
		this(jobName, getJobType(jobType, connType), queue, priority,
				new DConnection(connType));
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobID(Long jobID) {
		this.jobId = jobID;
	}

	public Long getJobId() {
		return jobId;
	}

	public String getConnectionName() {
		return dConnection.getConnectionName();
	}

	public String getConnectionType() {
		return dConnection.getConnectionType();
	}

	public void setConnectionName(String connectionName) {
		dConnection.setConnectionName(connectionName);
	}

	public void setConnectionId(Long cId) {
		dConnection.setConnectionId(cId);
	}

	public Long getConnectionId() {
		return dConnection.getConnectionId();
	}

	public void setTrans(String trans) {
		this.trans = trans;
	}

	public String getTrans() {
		return trans;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public Long getConnectorID() {
		return jobType.getConnectorID();
	}

	public MJob.Type getJobType() {
		return jobType.getJobType();
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getPriority() {
		return priority;
	}

	/**
	 * The keys -P takes for this job type: the connector keys, then the framework keys.
	 */
	public ArrayList<String> getHelpMsg() {
		ArrayList<String> helpMsg = new ArrayList<String>();
		// Connector keys come before framework keys, each with a leading space to indent it in
		// help output.
		for (String key : jobType.connectorSet) {
			helpMsg.add(" " + key);
		}
		for (String key : jobType.frameworkSet) {
			helpMsg.add(" " + key);
		}
		return helpMsg;
	}

	public Map<String, String> getConnectorValue() {
		return connectorPart;
	}

	public Map<String, String> getFrameworkValue() {
		return frameworkPart;
	}

	public void saveValue(Properties properties) {
		// A null Properties is ignored.
		if (properties == null) {
			return;
		}
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			// Assumes every key and value is a String; any other entry throws ClassCastException.
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			saveValue(key, value);
		}
	}

	/**
	 * save the item into the map
	 */
	public void saveValue(String key, String value) {
		// The job type decides which of the two maps receives the key.
		jobType.saveValue(key, value, connectorPart, frameworkPart);
	}

	/**
	 * saves the storage type under the import or export key that fits the
	 * job type.
	 */
	public void setStorageType(String storageType) {
		// Import types store the value under output.storageType; every other type falls to
		// input.sourceType.
		if (jobType instanceof ImportJob) {
			jobType.saveValue(ImportJob.STORAGE_TYPE_KEY, storageType,
					connectorPart, frameworkPart);
		} else {
			jobType.saveValue(ExportJob.STORAGE_TYPE_KEY, storageType,
					connectorPart, frameworkPart);
		}
		// Kept in a field as well, so getStorageType returns the value as given without looking it
		// up in the maps.
		this.storageType = storageType;
	}

	public String getStorageType() {
		return storageType;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// jobId prints as "null" until setJobID has been called.
		sb.append(jobId).append(":").append(jobName);
		sb.append("<queue:").append(queue).append(", priority:")
				.append(priority).append(", type:")
				.append(jobType.getConnectionType()).append("#")
				.append(jobType.getJobType()).append(", connectorPart:")
				.append(connectorPart).append(", frameworkPart:")
				.append(frameworkPart).append(">");
		return sb.toString();
	}
}
