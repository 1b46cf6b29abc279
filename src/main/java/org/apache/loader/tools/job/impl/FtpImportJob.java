/*
 * Singleton that describes an FTP import job, bound to the FTP connection singleton. Its private
 * constructor registers eight file.* keys in the inherited connectorSet, covering input path,
 * split type, filtering, encoding, suffix and compression.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.FtpConnection;
import org.apache.loader.tools.job.ImportJobType;

public class FtpImportJob extends ImportJobType{
	
	/**
	 * This is created during class initialization, before the key fields below are declared. That
	 * order is harmless because the keys are compile-time constants, which the compiler inlines
	 * wherever they are read.
	 */
	private static final FtpImportJob instance = new FtpImportJob();
	
	public static final String FTP_INPUT_PATH = "file.inputPath";
	public static final String FTP_SPLIT_TYPE = "file.splitType";
	public static final String FTP_FILTER_TYPE = "file.filterType";
	public static final String FTP_PATH_FILTER = "file.pathFilter";
	public static final String FTP_FILE_FILTER = "file.fileFilter";
	public static final String FTP_ENCODE_TYPE = "file.encodeType";
	public static final String SUFFIX_NAME = "file.suffixName";
	public static final String IS_COMPRESSIVE = "file.isCompressive";

	private FtpImportJob() {
		super(FtpConnection.getInstance());
		connectorSet.add(FTP_INPUT_PATH);
		connectorSet.add(FTP_SPLIT_TYPE);
		connectorSet.add(FTP_FILTER_TYPE);
		connectorSet.add(FTP_PATH_FILTER);
		connectorSet.add(FTP_FILE_FILTER);
		connectorSet.add(FTP_ENCODE_TYPE);
		connectorSet.add(SUFFIX_NAME);
		connectorSet.add(IS_COMPRESSIVE);

	}

	public static FtpImportJob getInstance() {
		return instance;
	}


}
