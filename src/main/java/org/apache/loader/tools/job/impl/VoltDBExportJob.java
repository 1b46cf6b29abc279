/*
 * Singleton that describes a VoltDB export job, bound to the VoltDB connection singleton,
 * registering only the schema and table name keys.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.VoltDBConnection;
import org.apache.loader.tools.job.ExportJobType;

public class VoltDBExportJob extends ExportJobType {

	private static final VoltDBExportJob instance = new VoltDBExportJob();
	
	public static final String VOLTDB_SCHEMA = "table.schemaName";
	public static final String VOLTDB_TABLE_NAME = "table.tableName";
	
	
	/**
	 * The constructor is protected, so a subclass can call it, yet getInstance still returns only
	 * this one instance.
	 */
	protected VoltDBExportJob() {
		super(VoltDBConnection.getInstance());
		connectorSet.add(VOLTDB_SCHEMA);
		connectorSet.add(VOLTDB_TABLE_NAME);
	}

	public static VoltDBExportJob getInstance() {
		return instance;
	}

}
