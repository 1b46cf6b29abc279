/*
 * Base for job-type descriptions that tie a connection type to an MJob type and record which
 * parameter keys belong to the connector part and which to the framework part. saveValue sorts a
 * key into one of two maps supplied by the caller, using these sets.
 */
package org.apache.loader.tools.job;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.loader.tools.connection.ConnectionType;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.sqoop.model.MJob;

public abstract class JobType {
	public final Set<String> connectorSet = new HashSet<String>();
	public final Set<String> frameworkSet = new HashSet<String>();
	
	private final ConnectionType connection;
	
	protected JobType(ConnectionType connection) {
		this.connection = connection;
	}
	
	public void saveValue(String key, String value, Map<String, String> connectorPart, Map<String, String> frameworkPart) {
		// The connector set is checked first, so a key in both sets always goes to the connector
		// part.
		if (connectorSet.contains(key)) {
			connectorPart.put(key, value);
			return;
		} 
		
		if (frameworkSet.contains(key)) {
			frameworkPart.put(key, value);
			return;
		}
		
		// Keys found in neither set fail with INVALID_CONFIG rather than being dropped.
		throw new LoadException(LoadSqoopError.INVALID_CONFIG, "Config key: " + key);
	}
	
	/**
	 * Get sqoop job type.
	 */
	public abstract MJob.Type getJobType();
	
	public String getConnectionType() {
		return connection.getConnectorType();
	}
	
	public Long getConnectorID() {
		return connection.getConnectorId();
	}
}
