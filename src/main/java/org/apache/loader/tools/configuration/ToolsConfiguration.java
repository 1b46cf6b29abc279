/*
 * Holds the login and cluster connection settings for the loader tools in one eagerly created
 * shared instance. The constructor registers Commons CLI options that a caller obtains through
 * getOptions and parses itself. The parsed CommandLine then goes to readCmdLine, which validates
 * it in argsCheck and fills the fields either from an XML login file (when -l is present) or from
 * the individual options. The getters only return what the last load stored, so they yield null or
 * false until readCmdLine or initConfigByFile has run.
 */
package org.apache.loader.tools.configuration;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.io.IOUtils;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.loader.tools.utils.ParametersParser;
import org.apache.loader.tools.utils.ToolConstants;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ToolsConfiguration
 */
public class ToolsConfiguration {
	private static final Logger LOG = LoggerFactory
			.getLogger(ToolsConfiguration.class);
	/**
	 * singleton, init by self.
	 */
	private static final ToolsConfiguration toolsConfiguration = new ToolsConfiguration();
	/**
	 * command line
	 */
	public static final String LOGIN_CONFIG_OPT = "l";
	/**
	 * command line
	 */
	public static final String LONG_LOGIN_CONFIG_OPT = "login";
	/**
	 * command line
	 */
	private static final String LOGIN_AUTHENTICATION_TYPE_OPT = "at";
	/**
	 * command line
	 */
	private static final String AUTHENTICATION_TYPE = "authentication Type";
	/**
	 * command line
	 */
	private static final String LOGIN_USE_KEYTAB_OPT = "uk";
	/**
	 * command line
	 */
	private static final String USE_KEYTAB = "useKeytab";
	/**
	 * command line
	 */
	private static final String LOGIN_AUTHENTICATION_USER_OPT = "au";
	/**
	 * command line
	 */
	private static final String AUTHENTICATION_USER = "authentication User";
	/**
	 * command line
	 */
	private static final String LOGIN_AUTHENTICATION_PASSWORD_OPT = "ap";
	/**
	 * command line
	 */
	private static final String AUTHENTICATION_PASSWORD = "authentication Password";
	/**
	 * command line
	 */
	public static final String LOGIN_PRINCIPAL_OPT = "c";
	/**
	 * command line
	 */
	public static final String LONG_LOGIN_PRINCIPAL_OPT = "principal";
	/**
	 * command line
	 */
	public static final String LOGIN_KEYTAB_OPT = "k";
	/**
	 * command line
	 */
	public static final String LONG_LOGIN_KEYTAB_OPT = "keytab";
	/**
	 * command line
	 */
	public static final String HADOOP_CONFIG_OPT = "h";
	/**
	 * command line
	 */
	public static final String LONG_HADOOP_CONFIG_OPT = "hadoop";
	/**
	 * command line
	 */
	public static final String SQOOP_URL_OPT = "s";
	/**
	 * command line
	 */
	public static final String LONG_SQOOP_URL_OPT = "sqoopUrl";
	/**
	 * command line
	 */
	public static final String ZOOKEEPER_QUORUM_OPT = "z";
	/**
	 * command line
	 */
	public static final String LONG_ZOOKEEPER_QUORUM_OPT = "zookeeper";

	/**
	 * login config file
	 */
	private static final String HADOOP_CLUSTER_KEY = "hadoop.cluster";
	/**
	 * login config file
	 */
	private static final String AUTHENTICATION_TYPE_KEY = "authentication.type";
	/**
	 * login config file
	 */
	private static final String USE_KEYTAB_KEY = "use.keytab";
	/**
	 * login config file
	 */
	private static final String AUTHENTICATION_USER_KEY = "authentication.user";
	/**
	 * login config file
	 */
	private static final String AUTHENTICATION_PASSWORD_KEY = "authentication.password";
	/**
	 * login config file
	 */
	private static final String AUTHENTICATION_PRINCIPAL_KEY = "authentication.principal";
	/**
	 * login config file
	 */
	private static final String AUTHENTICATION_KEYTAB_KEY = "authentication.keytab";
	/**
	 * login config file
	 */
	private static final String HADOOP_CONFIG_PATH_KEY = "hadoop.config.path";
	/**
	 * login config file
	 */
	private static final String SQOOP_SERVER_URL_KEY = "sqoop.server.list";
	/**
	 * login config file
	 */
	private static final String ZOOKEEPER_QUORUM_KEY = "zookeeper.quorum";

	/**
	 * The constructor fills this list and getOptions hands out this same list object, so options a
	 * caller adds to it are part of it from then on.
	 */
	private LinkedList<Option> optionList = new LinkedList<Option>();
	private String authType = null;
	/**
	 * Stays false unless a load sets it; a file load uses Boolean.valueOf, so a missing or
	 * non-"true" value gives false.
	 */
	private boolean useKeytab = false;
	private String user = null;
	private String password = null;
	private String principal = null;
	private String keytab = null;
	private String hadoopConfig = null;
	/**
	 * Built by StringUtils.split, so it is null when no server text was given and adjacent
	 * delimiters produce no empty entries.
	 */
	private String[] sqoopServers = null;
	private String zkQuorum = null;

	/**
	 * singleton, private construction
	 */
	private ToolsConfiguration() {
		// When -l is present, argsCheck skips every other check and readCmdLine takes all values
		// from the file, ignoring the other options.
		optionList.add(new Option(LOGIN_CONFIG_OPT, LONG_LOGIN_CONFIG_OPT,
				true, "Login config file."));
		optionList
				.add(new Option(
						LOGIN_AUTHENTICATION_TYPE_OPT,
						AUTHENTICATION_TYPE,
						true,
						"Authentication type. Valid values: kerberos or simple."));
		// Its value decides which further options argsCheck requires: -c/-k or -au/-ap, plus
		// -h/-s/-z in both cases.
		optionList
				.add(new Option(
						LOGIN_USE_KEYTAB_OPT,
						USE_KEYTAB,
						true,
						"Whether use keytab file to authentication. Valid values: true or false. "
								+ "if true, you should input -c and -k at the same time. "
								+ "otherwse input -au and -ap."));
		optionList.add(new Option(LOGIN_AUTHENTICATION_USER_OPT,
				AUTHENTICATION_USER, true,
				"When -uk is false, need to set authentication user."));
		optionList
				.add(new Option(
						LOGIN_AUTHENTICATION_PASSWORD_OPT,
						AUTHENTICATION_PASSWORD,
						true,
						"When -uk is false, need to set authentication password. the value need to be encrypted."));
		optionList.add(new Option(LOGIN_PRINCIPAL_OPT,
				LONG_LOGIN_PRINCIPAL_OPT, true,
				"Login authentication principal."));
		optionList.add(new Option(LOGIN_KEYTAB_OPT, LONG_LOGIN_KEYTAB_OPT,
				true, "Login authentication keytab file."));
		optionList
				.add(new Option(
						HADOOP_CONFIG_OPT,
						LONG_HADOOP_CONFIG_OPT,
						true,
						"Hadoop cluster configuration's path, on the path has krb5.conf/core-site.xml/hdfs-site.xml"));
		// The URL list is split again by initConfigByCmd using
		// ToolConstants.LOADER_SERV_URL_DELIMITER after the value is read.
		Option option = new Option(SQOOP_URL_OPT, LONG_SQOOP_URL_OPT, true,
				"Sqoop's url, it separator by ','.");
		option.setValueSeparator(',');
		optionList.add(option);
		// The quorum is kept as one string; unlike the sqoop URLs it is never split here.
		optionList
				.add(new Option(
						ZOOKEEPER_QUORUM_OPT,
						LONG_ZOOKEEPER_QUORUM_OPT,
						true,
						"Zookeeper's quorum, it separator by ','. "
								+ "eg: xxx.xxx.xxx.xxx:p1,yyy.yyy.yyy.yyy:p2"));
	}
	
	/**
	 * Input parameters check operation
	 * 
	 * @param commandLine
	 *            Input parameters
	 */
	private void argsCheck(CommandLine commandLine) {
		/* no login config file set, login info comes from the command line */
		if (!commandLine.hasOption(LOGIN_CONFIG_OPT)) {
			/* must set authType/useKeytab/sqoop server url/zookeeper quorum */
			if (!commandLine.hasOption(LOGIN_AUTHENTICATION_TYPE_OPT)) {
				// Without a login file, both -at and -uk are required before anything else is
				// checked.
				throw new LoadException(LoadSqoopError.OPTIONS_INVALID,
						"Use command line login, must set authentication Type.");
			}
			if (!commandLine.hasOption(LOGIN_USE_KEYTAB_OPT)) {
				throw new LoadException(LoadSqoopError.OPTIONS_INVALID,
						"Use command line login, must set usekeytab.");
			}

			String[] opts = null;
			String info = null;
			/* use keytab */
			if ("true".equals(commandLine.getOptionValue(LOGIN_USE_KEYTAB_OPT))) {
				// -at is not listed here because it was already checked above.
				opts = new String[] { LOGIN_PRINCIPAL_OPT, LOGIN_KEYTAB_OPT,
						HADOOP_CONFIG_OPT, SQOOP_URL_OPT,
						ZOOKEEPER_QUORUM_OPT };
				// For the five options listed, the message reads "when use keytab is true, key
				// -c/k/h/s/z must be set together."
				info = "when use keytab is true, key -" + StringUtils.join(opts, "/")
						+ " must be set together.";
			} 
			/* use user & password */
			else if ("false".equals(commandLine.getOptionValue(LOGIN_USE_KEYTAB_OPT))) {
				opts = new String[] { LOGIN_AUTHENTICATION_USER_OPT,
						LOGIN_AUTHENTICATION_PASSWORD_OPT, HADOOP_CONFIG_OPT,
						SQOOP_URL_OPT, ZOOKEEPER_QUORUM_OPT };
				info = "when use keytab is false, key -" + StringUtils.join(opts, "/")
						+ " must be set together.";
			}
			else {
				// Any other value, including an empty one, is rejected here, so initConfigByCmd
				// only ever sees "true" or "false" for -uk.
				throw new LoadException(LoadSqoopError.OPTIONS_INVALID,
						"invalid usekeytab, valid values: true or false.");
			}
			
			// When argsMustSetAll returns false, the message built above is what the user sees,
			// naming every option of the chosen mode.
			if (!ParametersParser.argsMustSetAll(commandLine, opts)) {
				throw new LoadException(LoadSqoopError.OPTIONS_INVALID, info);
			}
		} 
	}

	/**
	 * get config file child element
	 * 
	 * @param parent
	 *            parent element
	 * @param key
	 *            child key
	 * @return child element
	 */
	private Element getElement(Element parent, String key) {
		// dom4j returns the first child with this name, or null when there is none.
		Element child = parent.element(key);

		if (child == null) {
			LOG.error("Can't get the {} element", key);

			// Only the hadoop.cluster element is mandatory; its individual children are read with
			// elementText and simply become null when absent.
			throw new LoadException(LoadCommonError.INPUT_NULL_ELEMENT, key);
		}

		return child;
	}

	/**
	 * read config from config file
	 * 
	 * @param configFile
	 *            config path name
	 */
	public void initConfigByFile(String configFile) {
		// A blank path returns without touching any field, so "-l" with a blank value skips
		// argsCheck, loads nothing and leaves every getter at its earlier value.
		if (StringUtils.isBlank(configFile)) {
			return;
		}

		InputStream ins = null;

		try {
			ins = new BufferedInputStream(new FileInputStream(configFile));
			// The two features below turn off resolution of external general and parameter
			// entities, so referenced outside content is not pulled into the parsed document.
			SAXReader reader = new SAXReader();
			/* do not resolve external entities */
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = reader.read(ins);
			Element root = doc.getRootElement();
			LOG.debug("Step1: start to parse the sqoop connection info by {}",
					HADOOP_CLUSTER_KEY);
			// The root element's own name is not checked; only its hadoop.cluster child matters.
			Element confElement = getElement(root, HADOOP_CLUSTER_KEY);
			authType = confElement.elementText(AUTHENTICATION_TYPE_KEY);
			// Boolean.valueOf accepts "true" in any case and maps a missing element (null) or any
			// other text to false.
			useKeytab = Boolean.valueOf(confElement
					.elementText(USE_KEYTAB_KEY));
			user = confElement.elementText(AUTHENTICATION_USER_KEY);
			password = confElement.elementText(AUTHENTICATION_PASSWORD_KEY);
			principal = confElement
					.elementText(AUTHENTICATION_PRINCIPAL_KEY);
			keytab = confElement.elementText(AUTHENTICATION_KEYTAB_KEY);
			hadoopConfig = confElement.elementText(HADOOP_CONFIG_PATH_KEY);
			String strServers = confElement
					.elementText(SQOOP_SERVER_URL_KEY);
			// With StringUtils.split, text "a<d>b" gives {"a","b"} and a missing element gives
			// null.
			sqoopServers = StringUtils.split(strServers,
					ToolConstants.LOADER_SERV_URL_DELIMITER);
			zkQuorum = confElement.elementText(ZOOKEEPER_QUORUM_KEY);
			LOG.debug("Success to parse the login config file[{}]", configFile);
		} catch (Exception e) {
			// Every failure, including the INPUT_NULL_ELEMENT LoadException thrown by getElement,
			// is logged and wrapped once more in a new LoadException. Fields assigned before the
			// failure keep their new values.
			LOG.error("Catch an exception when parsing the " + configFile, e);
			throw new LoadException(e);
		} finally {
			// Runs on success and failure; the stream is still null if opening the file failed.
			IOUtils.closeStream(ins);
		}
	}

	/**
	 * load config info in a command line
	 * 
	 * @param commandLine
	 *            command line
	 */
	private void initConfigByCmd(CommandLine commandLine) {
		// Each field is overwritten with whatever the option holds, so options not given become
		// null, e.g. principal and keytab in password mode.
		authType = commandLine.getOptionValue(LOGIN_AUTHENTICATION_TYPE_OPT);
		// argsCheck has already limited -uk to "true" or "false" on this path, so the guard only
		// matters if this method were called without that check.
		if (StringUtils.isNotEmpty(commandLine
				.getOptionValue(LOGIN_USE_KEYTAB_OPT))) {
			useKeytab = Boolean.valueOf(commandLine
					.getOptionValue(LOGIN_USE_KEYTAB_OPT));
		}
		user = commandLine.getOptionValue(LOGIN_AUTHENTICATION_USER_OPT);
		password = commandLine
				.getOptionValue(LOGIN_AUTHENTICATION_PASSWORD_OPT);
		principal = commandLine.getOptionValue(LOGIN_PRINCIPAL_OPT);
		keytab = commandLine.getOptionValue(LOGIN_KEYTAB_OPT);
		hadoopConfig = commandLine.getOptionValue(HADOOP_CONFIG_OPT);
		String sqoopUrl = commandLine.getOptionValue(SQOOP_URL_OPT);
		// A missing -s value yields null here instead of an empty array.
		sqoopServers = StringUtils.split(sqoopUrl,
				ToolConstants.LOADER_SERV_URL_DELIMITER);
		zkQuorum = commandLine.getOptionValue(ZOOKEEPER_QUORUM_OPT);
	}

	/**
	 * read config from input command line and config file
	 * 
	 * @param commandLine
	 *            command line
	 * @param showHelp
	 *            if show help
	 */
	public void readCmdLine(CommandLine commandLine, boolean showHelp) {
		/* 
		 * parameters check operation
		 */
		if (!showHelp) {
			// Validation runs before any loading, so a rejected command line throws without
			// changing any stored field.
			argsCheck(commandLine);

			// The file path wins whenever -l is present, matching argsCheck, which skips the
			// command-line checks in that case.
			if (commandLine.hasOption(LOGIN_CONFIG_OPT)) {
				initConfigByFile(commandLine.getOptionValue(LOGIN_CONFIG_OPT));
			} else {
				initConfigByCmd(commandLine);
			}
		}
	}

	/**
	 * 
	 * @return hadoop config
	 */
	public String getHadoopConfig() {
		return hadoopConfig;
	}
	
	/**
	 * 
	 * @return auth type
	 */
	public String getAuthType() {
		// Like the other getters, returns null until a load has stored a value.
		return authType;
	}

	/**
	 * 
	 * @return true means use keytab file to authentication
	 */
	public boolean isUseKeytab() {
		return useKeytab;
	}

	/**
	 * 
	 * @return authentication user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * 
	 * @return authentication pasword
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 
	 * @return keytab path
	 */
	public String getKeytab() {
		return keytab;
	}

	/**
	 * 
	 * @return principal
	 */
	public String getPrincipal() {
		return principal;
	}

	/**
	 * 
	 * @return sqoop server list
	 */
	public String[] getSqoopServers() {
		// Returns the stored array itself, so a caller's changes to its elements are seen by later
		// callers.
		return sqoopServers;
	}

	/**
	 * 
	 * @return zookeeper quorum
	 */
	public String getZkQuorum() {
		return zkQuorum;
	}

	/**
	 * 
	 * @return default option list
	 */
	public LinkedList<Option> getOptions() {
		// Returns the live list built in the constructor, not a copy.
		return optionList;
	}

	/**
	 * 
	 * @return singleton object
	 */
	public static ToolsConfiguration getInstance() {
		// The instance is created when the class initializes, so every caller shares the values
		// loaded by the most recent readCmdLine or initConfigByFile.
		return toolsConfiguration;
	}
}
