/*
 * Singleton that describes a VoltDB import job, bound to the VoltDB connection singleton. It
 * registers schema, table, columns and fetch size keys, and its fetch size string matches
 * OracleImportJob's.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.VoltDBConnection;
import org.apache.loader.tools.job.ImportJobType;

public class VoltDBImportJob extends ImportJobType {
	
	private static final VoltDBImportJob instance = new VoltDBImportJob();

	public static final String VOLTDB_SCHEMA = "table.schemaName";
	public static final String VOLTDB_TABLE_NAME = "table.tableName";
	public static final String VOLTDB_TABLE_COLUMNS = "table.columns";
	public static final String VOLTDB_FETCH_SIZE = "table.fetchSize";
	
	
	/**
	 * The constructor is protected rather than private, so subclasses may invoke it, but the
	 * static instance is still the only one this class creates itself.
	 */
	protected VoltDBImportJob() {
		super(VoltDBConnection.getInstance());
		connectorSet.add(VOLTDB_SCHEMA);
		connectorSet.add(VOLTDB_TABLE_NAME);
		connectorSet.add(VOLTDB_TABLE_COLUMNS);
		connectorSet.add(VOLTDB_FETCH_SIZE);
	}

	public static VoltDBImportJob getInstance() {
		return instance;
	}
}
