/*
 * Singleton that describes a MySQL export job, bound to the MySQL connection singleton. It
 * registers schema, table and stage table keys whose strings equal those of the JDBC and Oracle
 * partition export jobs.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.MySQLConnection;
import org.apache.loader.tools.job.ExportJobType;

public class MySQLExportJob extends ExportJobType {

	private static final MySQLExportJob instance = new MySQLExportJob();

	public static final String SCHEMA_NAME_KEY = "table.schemaName";
	public static final String TABLE_NAME_KEY = "table.tableName";
	public static final String STAGE_TABLE_NAME_KEY = "table.stageTableName";

	private MySQLExportJob() {
		super(MySQLConnection.getInstance());
		connectorSet.add(SCHEMA_NAME_KEY);
		connectorSet.add(TABLE_NAME_KEY);
		connectorSet.add(STAGE_TABLE_NAME_KEY);
	}

	public static MySQLExportJob getInstance() {
		return instance;
	}

}
