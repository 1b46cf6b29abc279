/*
 * Singleton that describes an SFTP export job, bound to the SFTP connection singleton. It
 * registers the same four file.* key strings as FtpExportJob (output path, operation type,
 * encoding and compression flag), so the two differ only in their connection.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.SftpConnection;
import org.apache.loader.tools.job.ExportJobType;

public class SftpExportJob extends ExportJobType {
	
	private static final SftpExportJob instance = new SftpExportJob();
	
	public static final String SFTP_OUTPUT_PATH="file.outputPath";
	public static final String SFTP_OPERATE_TYPE="file.fileOprType";
	public static final String SFTP_ENCODE_TYPE="file.encodeType";
	public static final String SFTP_IS_COMPRESS="file.isCompressive";

	private SftpExportJob() {
		super(SftpConnection.getInstance());
		connectorSet.add(SFTP_OUTPUT_PATH);
		connectorSet.add(SFTP_OPERATE_TYPE);
		connectorSet.add(SFTP_ENCODE_TYPE);
		connectorSet.add(SFTP_IS_COMPRESS);

	}

	public static SftpExportJob getInstance() {
		return instance;
	}

	
	
}
