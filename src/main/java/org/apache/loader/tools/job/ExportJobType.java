/*
 * Base for export job types: it reports the EXPORT direction, and each constructor call adds every
 * ExportJob key to the framework set, the same set getHelpMsg lists after the connector keys.
 */
package org.apache.loader.tools.job;

import org.apache.loader.tools.connection.ConnectionType;
import org.apache.sqoop.model.MJob;

public class ExportJobType extends JobType implements ExportJob {
	
	@Override
	public MJob.Type getJobType() {
		return MJob.Type.EXPORT;
	}
	protected ExportJobType(ConnectionType connection) {
		super(connection);
		frameworkSet.add(STORAGE_TYPE_KEY);
		frameworkSet.add(HBASE_INSTANCE_KEY);
		frameworkSet.add(HIVE_INSTANCE_KEY);
		frameworkSet.add(INPUT_DIRECTORY_KEY);
		frameworkSet.add(FILE_TYPE_KEY);
		frameworkSet.add(PATH_FILTER_KEY);
		frameworkSet.add(FILE_FILTER_KEY);
		frameworkSet.add(SPLIT_TYPE_KEY);
		frameworkSet.add(EXTRACTORS_KEY);
		frameworkSet.add(EXTRACTORS_SIZE_KEY);
	}
}
