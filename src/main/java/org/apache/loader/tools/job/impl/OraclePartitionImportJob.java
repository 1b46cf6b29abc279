/*
 * Singleton that describes an import job bound to the Oracle partition connection singleton. The
 * constructor registers four table.* keys for schema, table, query condition and columns, using
 * table.queryCondition where OracleImportJob registers table.conditions.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.OraclePartitionConnection;
import org.apache.loader.tools.job.ImportJobType;

public class OraclePartitionImportJob extends ImportJobType {

	public static final String SCHEMA_NAME_KEY = "table.schemaName";
	public static final String TABLE_NAME_KEY = "table.tableName";
	public static final String QUERY_CONDITION_KEY = "table.queryCondition";
	public static final String TABLE_COLUMNS_KEY = "table.columns";
	
	private static final OraclePartitionImportJob instance = new OraclePartitionImportJob();

	private OraclePartitionImportJob() {
		super(OraclePartitionConnection.getInstance());
		connectorSet.add(SCHEMA_NAME_KEY);
		connectorSet.add(TABLE_NAME_KEY);
		connectorSet.add(QUERY_CONDITION_KEY);
		connectorSet.add(TABLE_COLUMNS_KEY);
	}

	public static OraclePartitionImportJob getInstance() {
		return instance;
	}
}
