/*
 * Singleton that describes a MySQL import job, bound to the MySQL connection singleton. It
 * registers six table.* keys for schema, table, row conditions and partitioning.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.MySQLConnection;
import org.apache.loader.tools.job.ImportJobType;

public class MySQLImportJob extends ImportJobType {

	public static final String SCHEMA_NAME_KEY = "table.schemaName";
	public static final String TABLE_NAME_KEY = "table.tableName";
	public static final String TABLE_CONDITIONS_KEY = "table.conditions";
	public static final String TABLE_PARTITION_KEY = "table.needPartition";
	public static final String TABLE_PARTITION_COLUMN_KEY = "table.partitionColumn";
	public static final String HAS_NULL_PARTITION_KEY = "table.partitionColumnNull";
	
	/**
	 * The instance is declared after the keys, but the placement has no effect because the keys
	 * are compile-time constants inlined wherever they are read.
	 */
	private static final MySQLImportJob instance = new MySQLImportJob();


	private MySQLImportJob() {
		super(MySQLConnection.getInstance());
		connectorSet.add(SCHEMA_NAME_KEY);
		connectorSet.add(TABLE_NAME_KEY);
		connectorSet.add(TABLE_CONDITIONS_KEY);
		connectorSet.add(TABLE_PARTITION_KEY);
		connectorSet.add(TABLE_PARTITION_COLUMN_KEY);
		connectorSet.add(HAS_NULL_PARTITION_KEY);
		
	}

	public static MySQLImportJob getInstance() {
		return instance;
	}
}
