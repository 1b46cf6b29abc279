/*
 * Singleton that describes an HDFS export job, bound to the HDFS connection singleton. It
 * registers three exportFile.* keys, a prefix distinct from the file.* keys that the FTP and SFTP
 * export jobs register.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.HdfsConnection;
import org.apache.loader.tools.job.ExportJobType;

public class HdfsExportJob extends ExportJobType {

	private static final HdfsExportJob instance = new HdfsExportJob();
	
	public static final String HDFS_OUTPUT_PATH = "exportFile.outputPath";
	public static final String HDFS_OUTPUT_FORMAT = "exportFile.outputFormat";
	public static final String COMPRESS_FORMAT = "exportFile.compression";

	private HdfsExportJob() {
		super(HdfsConnection.getInstance());
		connectorSet.add(HDFS_OUTPUT_PATH);
		connectorSet.add(HDFS_OUTPUT_FORMAT);
		connectorSet.add(COMPRESS_FORMAT);
	}

	public static HdfsExportJob getInstance() {
		return instance;
	}

}
