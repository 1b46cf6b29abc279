package org.apache.loader.tools.configuration;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.io.IOUtils;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.ToolConstants;
import org.apache.log4j.PropertyConfigurator;

public class LogConfiguration {

	/**
	 * singleton, init by self.
	 */
	private static final LogConfiguration logConfiguration = new LogConfiguration();

	/**
	 * singleton, private construction
	 */
	private LogConfiguration() {
		
	}
	
	/**
	 * init config file
	 * 
	 * @param logFile
	 *            application's log name
	 */
	private void initConfigFile(String logFile) {
		Properties properties = new Properties();
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(ToolConstants.TOOLS_CONFIG_FILE);
			properties.load(ins);
		} catch (Exception e) {
			throw new LoadException(LoadCommonError.READ_CONFIG_FAILURE, e);
		} finally {
			IOUtils.closeStream(ins);
		}

		// The tools config is read before the log4j file. A failure on either file throws
		// READ_CONFIG_FAILURE, and log4j is not reconfigured.
		configureLogging(properties, logFile);
	}

	/**
	 * set application's loger output file path and level
	 * 
	 * @param properties
	 *            config
	 * @param logFile
	 *            application's log name
	 */
	private synchronized void configureLogging(Properties properties,
			String logFile) {
		Properties log4jprop = new Properties();
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(ToolConstants.LOG4J_CONFIG_FILE);
			log4jprop.load(ins);
		} catch (Exception e) {
			throw new LoadException(LoadCommonError.READ_CONFIG_FAILURE, e);
		} finally {
			IOUtils.closeStream(ins);
		}

		for (Object objKey : properties.keySet()) {
			String key = (String) objKey;
			if (StringUtils.startsWithIgnoreCase(key,
					"loader.tools.log4j.")) {
				String value = (String) properties.get(key);

				// Only keys ending in ".File" (case-sensitive) are redirected. Example:
				// "/var/log/x/tools.log" with logFile "run.log" becomes "/var/log/x/run.log". A
				// value without "/" becomes value + "/run.log".
				if (logFile != null && StringUtils.endsWith(key, ".File")) {
					value = StringUtils.substringBeforeLast(value, "/") + "/"
							+ logFile;
				}

				// Drops the 13-character "loader.tools." prefix, so
				// "loader.tools.log4j.rootLogger" overrides "log4j.rootLogger" from the log4j
				// file.
				String logConfigKey = StringUtils.substring(key,
						"loader.tools.".length());
				log4jprop.put(logConfigKey, value);
			}
		}

		// This reconfigures log4j for the whole process on every call.
		PropertyConfigurator.configure(log4jprop);
	}

	/**
	 * can't set log out file name
	 */
	public void initialize() {
		// With null, ".File" values are used exactly as written.
		initConfigFile(null);
	}
	
	/**
	 * init logging and write the application's log to the given file name
	 * 
	 * @param logFile
	 *            application's log name
	 */
	public void initialize(String logFile) {
		initConfigFile(logFile);
	}

	/**
	 * 
	 * @return singleton object
	 */
	public static LogConfiguration getInstance() {
		return logConfiguration;
	}
}
