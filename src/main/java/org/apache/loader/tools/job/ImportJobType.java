/*
 * Abstract base for import job types: it reports the IMPORT direction, and each subclass built
 * with its connection type adds every ImportJob key to the framework set that getHelpMsg lists.
 * DJob.setStorageType tells import types apart by the ImportJob interface.
 */
package org.apache.loader.tools.job;

import org.apache.loader.tools.connection.ConnectionType;
import org.apache.sqoop.model.MJob;

public abstract class ImportJobType extends JobType implements ImportJob {
	@Override
	public MJob.Type getJobType() {
		return MJob.Type.IMPORT;
	}

	protected ImportJobType(ConnectionType connection) {
		super(connection);
		frameworkSet.add(STORAGE_TYPE_KEY);
		frameworkSet.add(HBASE_INSTANCE_KEY);
		frameworkSet.add(OUTPUT_DIRECTORY_KEY);
		frameworkSet.add(FILE_TYPE_KEY);
		frameworkSet.add(COMPRESSION_TYPE_KEY);
		frameworkSet.add(CUSTOM_COMPRESSION_KEY);
		frameworkSet.add(IS_CLEAR_DATA_KEY);
		frameworkSet.add(FILE_OPER_TYPE_KEY);
		frameworkSet.add(EXTRACTORS_KEY);
		frameworkSet.add(EXTRACTORS_SIZE_KEY);
		frameworkSet.add(PARTITIONHANDLERS_KEY);
	}
}
