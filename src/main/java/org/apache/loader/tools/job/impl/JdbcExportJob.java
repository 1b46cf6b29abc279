/*
 * Singleton that describes a JDBC export job, bound to the JDBC connection singleton. It registers
 * the target schema, table and stage table keys, which are the same three table.* strings the
 * MySQL export job uses.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.JdbcConnection;
import org.apache.loader.tools.job.ExportJobType;

public class JdbcExportJob extends ExportJobType {

	private static final JdbcExportJob instance = new JdbcExportJob();

	public static final String SCHEMA_NAME_KEY = "table.schemaName";
	public static final String TABLE_NAME_KEY = "table.tableName";
	public static final String STAGE_TABLE_NAME_KEY = "table.stageTableName";

	private JdbcExportJob() {
		super(JdbcConnection.getInstance());
		connectorSet.add(SCHEMA_NAME_KEY);
		connectorSet.add(TABLE_NAME_KEY);
		connectorSet.add(STAGE_TABLE_NAME_KEY);
	}

	public static JdbcExportJob getInstance() {
		return instance;
	}

}
