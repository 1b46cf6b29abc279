/*
 * Singleton that describes an SFTP import job, bound to the SFTP connection singleton. The
 * constructor registers eight file.* keys with the same strings and order as FtpImportJob, so the
 * two differ only in their connection.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.SftpConnection;
import org.apache.loader.tools.job.ImportJobType;

public class SftpImportJob extends ImportJobType{
	
	/**
	 * The instance is built eagerly when this class initializes, and the constructor's call to
	 * SftpConnection.getInstance initializes that class too.
	 */
	private static final SftpImportJob instance = new SftpImportJob();

	public static final String SFTP_INPUT_PATH = "file.inputPath";
	public static final String SFTP_SPLIT_TYPE = "file.splitType";
	public static final String SFTP_FILTER_TYPE = "file.filterType";
	public static final String SFTP_PATH_FILTER = "file.pathFilter";
	public static final String SFTP_FILE_FILTER = "file.fileFilter";
	public static final String SFTP_ENCODE_TYPE = "file.encodeType";
	public static final String SFTP_SUFFIX_NAME = "file.suffixName";
	public static final String SFTP_IS_COMPRESS = "file.isCompressive";

	private SftpImportJob() {
		super(SftpConnection.getInstance());
		connectorSet.add(SFTP_INPUT_PATH);
		connectorSet.add(SFTP_SPLIT_TYPE);
		connectorSet.add(SFTP_FILTER_TYPE);
		connectorSet.add(SFTP_PATH_FILTER);
		connectorSet.add(SFTP_FILE_FILTER);
		connectorSet.add(SFTP_ENCODE_TYPE);
		connectorSet.add(SFTP_SUFFIX_NAME);
		connectorSet.add(SFTP_IS_COMPRESS);
	}

	public static SftpImportJob getInstance() {
		return instance;
	}
}
