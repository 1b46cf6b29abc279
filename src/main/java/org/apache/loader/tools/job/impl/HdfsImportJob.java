/*
 * Singleton that describes an HDFS import job, bound to the HDFS connection singleton, with five
 * file.* keys registered in the inherited connectorSet. Unlike the FTP and SFTP import jobs, it
 * registers no split type, filter type or compression key.
 */
package org.apache.loader.tools.job.impl;

import org.apache.loader.tools.connection.impl.HdfsConnection;
import org.apache.loader.tools.job.ImportJobType;

public class HdfsImportJob extends ImportJobType {

	private static final HdfsImportJob instance = new HdfsImportJob();

	/**
	 * The same file.* strings as SftpImportJob, but this job registers only five of them, against
	 * the HDFS connection.
	 */
	public static final String HDFS_INPUT_PATH = "file.inputPath";
	public static final String HDFS_PATH_FILTER = "file.pathFilter";
	public static final String HDFS_FILE_FILTER = "file.fileFilter";
	public static final String HDFS_ENCODE_TYPE = "file.encodeType";
	public static final String HDFS_SUFFIX_NAME = "file.suffixName";

	/**
	 * The constructor is private, so getInstance is the only way to obtain this job.
	 */
	private HdfsImportJob() {
		super(HdfsConnection.getInstance());
		connectorSet.add(HDFS_INPUT_PATH);
		connectorSet.add(HDFS_PATH_FILTER);
		connectorSet.add(HDFS_FILE_FILTER);
		connectorSet.add(HDFS_ENCODE_TYPE);
		connectorSet.add(HDFS_SUFFIX_NAME);

	}

	public static HdfsImportJob getInstance() {
		return instance;
	}
}
