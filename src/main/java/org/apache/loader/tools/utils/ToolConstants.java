/*
 * Shared property keys, file paths and result codes for the loader tools. The tools.home.path
 * system property is read once, when the class initializes, and the file paths are built from it.
 * That property must therefore be set before ToolConstants is first used; otherwise string
 * concatenation makes the paths begin with the text "null". SqoopClientManager uses
 * TOOLS_CONFIG_FILE, LOADER_SERVER_URL_KEY and AUTH_TYPE_KERBEROS, and ToolUtils uses
 * TOOLS_HOME_PATH.
 */
package org.apache.loader.tools.utils;

public class ToolConstants {

	/**
	 * system property key of the tools home path
	 */
	public static final String TOOLS_HOME_PATH = "tools.home.path";
	/**
	 * Fixed at class initialization, unlike ToolUtils.setLog4jConfig, which reads the same
	 * property each time it is called.
	 */
	public static final String TOOLS_CONFIG_PATH = System.getProperty(TOOLS_HOME_PATH);
	/**
	 * Loader Tool  Configuration File
	 */
	public static final String TOOLS_CONFIG_FILE = TOOLS_CONFIG_PATH + "/loader-tool/conf/loader-tools.properties";

	/**
	 * Loader Tool log4j Configuration File
	 */
	public static final String LOG4J_CONFIG_FILE = TOOLS_CONFIG_PATH + "/loader-tool/conf/log4j.properties";
	/**
	 * This names a JVM system property, not a file key; SqoopClientManager tries a URL given here
	 * before the configured servers.
	 */
	public static final String LOADER_SERVER_URL_KEY = "loader.server.url";
	public static final String PREFIX_GLOBAL_CONFIG = "loader.tools.";
	public static final String PREFIX_LOG_CONFIG = PREFIX_GLOBAL_CONFIG + "log4j.";
	public static final String SUFFIX_LOG_FILE_CONFIG = ".File";
	/**
	 * Resolves to "loader.tools.server_url".
	 */
	public static final String LOADER_SERVER_URL = PREFIX_GLOBAL_CONFIG + "server_url";
	public static final char LOADER_SERV_URL_DELIMITER_CHAR = ',';
	/**
	 * The same comma as a String, for APIs that expect a String separator.
	 */
	public static final String LOADER_SERV_URL_DELIMITER = String.valueOf(LOADER_SERV_URL_DELIMITER_CHAR);

	public static final String LOGIN_FILE = "/loader-tool/job-config/login-info.xml";
	/**
	 * Log4j paths such as this one, SCHEDULE_TOOL_LOG_FILE and LOADER_BACKUP_LOG_FILE begin with
	 * "/" because ToolUtils.setLog4jConfig joins them to the tools home path by plain
	 * concatenation.
	 */
	public static final String SHELL_CLIENT_LOG_FILE = "/shell-client/conf/log4j.properties";
	public static final String SERVER_URL = "server.url";

	// shell server configure
	public static final String AUTH_TYPE = "authentication.type";
	public static final String AUTH_USER = "authentication.user";
	public static final String AUTH_PASSWORD ="authentication.password"; 
	
	public static final String USE_KEYTAB ="use.keytab";
	public static final String SSL_TRUST_STORE_FILE = "ssl.trustStore.file";
	public static final String SSL_TRUST_STORE_PWD = "ssl.trustStore.password";

	public static final String CLIENT_PRINCIPAL = "client.principal";
	public static final String CLIENT_KEYTAB = "client.keytab";
	public static final String SERVER_PRINCIPAL = "server.principal";
	public static final String KRB5_CONF_FILE = "krb5.conf.file";
	public static final String AUTH_TYPE_SIMPLE = "simple";
	/**
	 * SqoopClientManager.initialize compares the configured authentication type against this
	 * case-insensitively to choose the Kerberos client.
	 */
	public static final String AUTH_TYPE_KERBEROS = "kerberos";

	// common config

	public static final String JOB_JOBNAME = "job.jobName";
	public static final String FILE_FILTER = "file.filter";
	public static final String FILE_FILENAME = "file.fileName";
	public static final String FILE_FILENAME_PREFIX = "file.fileName.prefix";
	public static final String FILE_FILENAME_POSFIX = "file.fileName.posfix";
	public static final String DATE_DAY = "date.day";
	public static final String FILE_DATE_FORMATE= "file.date.format";
	public static final String PARAMETER_DATE_FORMATE = "parameter.date.format";
	public static final String FILE_ISCOMPRESSED ="file.format.iscompressed";
	public static final String STORAGE_TYPE = "storage.type";
	public static final String FILE_INPUTPATH = "file.inputPath";
	public static final String FILE_FILEFILTER = "file.fileFilter";
	public static final String OUTPUT_DIRECTORY = "output.outputDirectory";
	public static final String SCHEDULE_CONF = "schedule.conf";
	public static final String JOB_CONF = "job.conf";
	public static final String SCHEDULE_TOOL_LOG_FILE = "/schedule-tool/conf/log4j.properties";
	public static final String SPLIT = ",";
	/**
	 * Result codes: 0 means success and 1 means failure.
	 */
	public static final int RESULT_SUCCESS= 0;
	public static final int RESULT_FAILED= 1;
	public static final String JOB_JOBID= "job.jobId";
	public static final String FILE_OUTPUTPATH="file.outputPath";
	public static final String INPUT_INPUTDIRECTORY = "input.inputDirectory";
	public static final String BACKUP_PRO = "/loader-backup/conf/backup.properties";
	public static final String FILE_MOUNTPATH = "file.mountPath";
	public static final String DELIMITER_SEMICOLON = ";";
	public static final String LOADER_BACKUP_LOG_FILE = "/loader-backup/conf/log4j.properties";
	public static final String HDFS = "HDFS";	
	public static final String HBASE = "HBase";
}
