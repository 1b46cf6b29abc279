/*
 * Singleton that describes an Oracle export job, bound to the Oracle connection singleton. It
 * registers only the table and stage table keys, with no schema key, unlike the JDBC and MySQL
 * export jobs.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.OracleConnection;
import org.apache.loader.tools.job.ExportJobType;

public class OracleExportJob extends ExportJobType {

	private static final OracleExportJob instance = new OracleExportJob();

	public static final String TABLE_NAME_KEY = "table.tableName";
	public static final String TABLE_STAGE_NAME_KEY = "table.stageTableName";

	private OracleExportJob() {
		super(OracleConnection.getInstance());
		connectorSet.add(TABLE_NAME_KEY);
		connectorSet.add(TABLE_STAGE_NAME_KEY);
	}

	public static OracleExportJob getInstance() {
		return instance;
	}

}
