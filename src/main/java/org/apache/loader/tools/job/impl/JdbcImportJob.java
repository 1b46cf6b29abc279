/*
 * Singleton that describes a JDBC import job, bound to the JDBC connection singleton. The
 * constructor registers seven table.* keys in the inherited connectorSet, naming the source
 * schema, table, SQL, columns and partitioning settings.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.JdbcConnection;
import org.apache.loader.tools.job.ImportJobType;

public class JdbcImportJob extends ImportJobType {

	private static final JdbcImportJob instance = new JdbcImportJob();

	public static final String SCHEMA_NAME_KEY = "table.schemaName";
	public static final String TABLE_NAME_KEY = "table.tableName";
	public static final String DATA_SQL_KEY = "table.sql";
	public static final String TABLE_COLUMNS_KEY = "table.columns";
	public static final String PARTITION_KEY = "table.partitionColumn";
	public static final String HAS_NULL_PARTITION_KEY = "table.partitionColumnNull";
	/**
	 * This key and the table.partitionColumn and table.partitionColumnNull keys above are the same
	 * strings that MySQLImportJob registers.
	 */
	public static final String TABLE_PARTITION_KEY = "table.needPartition";

	private JdbcImportJob() {
		super(JdbcConnection.getInstance());
		connectorSet.add(SCHEMA_NAME_KEY);
		connectorSet.add(TABLE_NAME_KEY);
		connectorSet.add(DATA_SQL_KEY);
		connectorSet.add(TABLE_COLUMNS_KEY);
		connectorSet.add(PARTITION_KEY);
		connectorSet.add(HAS_NULL_PARTITION_KEY);
		connectorSet.add(TABLE_PARTITION_KEY);
	}

	public static JdbcImportJob getInstance() {
		return instance;
	}

}
