/*
 * Singleton that describes an export job bound to the Oracle partition connection singleton,
 * registering schema, table and stage table keys. It differs from OracleExportJob in its
 * connection and in also registering the schema key.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.OraclePartitionConnection;
import org.apache.loader.tools.job.ExportJobType;

public class OraclePartitionExportJob extends ExportJobType {

	public static final String SCHEMA_NAME_KEY = "table.schemaName";
	public static final String TABLE_NAME_KEY = "table.tableName";
	public static final String STAGE_TABLE_NAME_KEY = "table.stageTableName";
	
	private static final OraclePartitionExportJob instance = new OraclePartitionExportJob();

	private OraclePartitionExportJob() {
		super(OraclePartitionConnection.getInstance());
		connectorSet.add(SCHEMA_NAME_KEY);
		connectorSet.add(TABLE_NAME_KEY);
		connectorSet.add(STAGE_TABLE_NAME_KEY);
	}

	public static OraclePartitionExportJob getInstance() {
		return instance;
	}

}
