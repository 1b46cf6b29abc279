/*
 * Eagerly built singleton that describes an FTP export job. The constructor binds it to the FTP
 * connection singleton and registers four file.* configuration keys in the inherited connectorSet,
 * and getInstance hands out that one object.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.FtpConnection;
import org.apache.loader.tools.job.ExportJobType;

public class FtpExportJob extends ExportJobType {
	
	private static final FtpExportJob instance = new FtpExportJob();
	public static final String FTP_OUTPUT_PATH="file.outputPath";
	public static final String FTP_OPERATE_TYPE = "file.fileOprType";
	public static final String FTP_ENCODE_TYPE = "file.encodeType";
	public static final String IS_COMPRESSIVE="file.isCompressive";

	private FtpExportJob() {
		// Java requires the superclass constructor to run first, so the connection is set before
		// any key is added.
		super(FtpConnection.getInstance());
		connectorSet.add(FTP_OUTPUT_PATH);
		connectorSet.add(FTP_OPERATE_TYPE);
		connectorSet.add(FTP_ENCODE_TYPE);
		connectorSet.add(IS_COMPRESSIVE);
	}

	public static FtpExportJob getInstance() {
		return instance;
	}

	
}
