/*
 * Singleton that describes an Oracle import job, bound to the Oracle connection singleton. Its
 * constructor registers seven table.* keys in the inherited connectorSet, for table, columns,
 * conditions, data chunking, partition list and fetch size.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.OracleConnection;
import org.apache.loader.tools.job.ImportJobType;

public class OracleImportJob extends ImportJobType {

	public static final String TABLE_NAME_KEY = "table.tableName";
	public static final String TABLE_COLUMNS_KEY = "table.columns";
	public static final String TABLE_CONDITIONS_KEY = "table.conditions";
	public static final String TABLE_DATA_CHUNK_METHOD_KEY = "table.dataChunkMethod";
	public static final String TABLE_DATA_CHUNK_ALLOCTION_KEY = "table.dataChunkAllocationMethod";
	public static final String PARTITION_LIST_KEY = "table.partitionList";
	/**
	 * VoltDBImportJob also registers the table.fetchSize string.
	 */
	public static final String TABLE_FETCH_SIZE_KEY = "table.fetchSize";
			
	/**
	 * The instance is created after the keys are declared, but the placement does not matter
	 * because the keys are compile-time constants.
	 */
	private static final OracleImportJob instance = new OracleImportJob();


	private OracleImportJob() {
		super(OracleConnection.getInstance());
		connectorSet.add(TABLE_NAME_KEY);
		connectorSet.add(TABLE_COLUMNS_KEY);
		connectorSet.add(TABLE_CONDITIONS_KEY);
		connectorSet.add(TABLE_DATA_CHUNK_METHOD_KEY);
		connectorSet.add(TABLE_DATA_CHUNK_ALLOCTION_KEY);
		connectorSet.add(PARTITION_LIST_KEY);
		connectorSet.add(TABLE_FETCH_SIZE_KEY);
	}

	public static OracleImportJob getInstance() {
		return instance;
	}
}
