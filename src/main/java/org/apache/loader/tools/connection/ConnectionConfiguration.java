/*
 * Turns the connection tool's command line into a single connection request: the action, the
 * connection name and type, and a set of key/value parameters. One shared instance builds the
 * commons-cli option list when the class loads. Later, readCmdLine validates the parsed line and
 * reads the values either from an XML work file (-w) or from -n, -t and repeated -P options. For
 * any action other than delete it packs them into a DConnection. The action, name and DConnection
 * stay in instance fields that the getters return, so they hold nothing until readCmdLine has run.
 */
package org.apache.loader.tools.connection;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.io.IOUtils;
import org.apache.loader.tools.configuration.LoadCommonError;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.loader.tools.utils.ParametersParser;
import org.apache.sqoop.common.SqoopException;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionConfiguration {

	private static final Logger LOG = LoggerFactory
			.getLogger(ConnectionConfiguration.class);

	public static final String WORK_JOB_CONFIG_OPT = "w";

	public static final String LONG_WORK_JOB_CONFIG_OPT = "work";

	public static final String WORK_KEY_WORDS_OPT = "P";

	public static final String CONNECTION_NAME_OPT = "n";

	public static final String LONG_CONNECTION_NAME_OPT = "name";

	public static final String CONNECTION_TYPE_OPT = "t";

	public static final String LONG_CONNECTION_TYPE_OPT = "type";

	public static final String TOOL_ACTION_OPT = "a";

	public static final String LONG_TOOL_ACTION_OPT = "action";

	/**
	 * Name of the element directly under the XML root that holds the connection attributes and
	 * parameters.
	 */
	public static final String SQOOP_CONNECTION_KEY = "sqoop.connection";

	// tool user action: create/update/delete a connection
	enum TOOL_ACTION {
		create, update, delete
	};

	/**
	 * Eager singleton: every caller of getInstance shares the fields below, so a second
	 * readCmdLine call overwrites what the first one set.
	 */
	private static final ConnectionConfiguration configuration = new ConnectionConfiguration();

	/**
	 * Filled once by the constructor; getOptions hands out this same list, not a copy.
	 */
	private LinkedList<Option> optionList = new LinkedList<Option>();

	private ConnectionConfiguration() {
		addConnectionArgs();
	}

	@SuppressWarnings({ "static-access" })
	private void addConnectionArgs() {
		// The help text lists the enum constant names joined by '/', so it stays in step with
		// TOOL_ACTION.
		Option opt = new Option(TOOL_ACTION_OPT, LONG_TOOL_ACTION_OPT, true,
				"The tool's action. ARG: "
						+ StringUtils.join(TOOL_ACTION.values(), '/') + "");
		optionList.add(opt);
		opt = new Option(CONNECTION_NAME_OPT, LONG_CONNECTION_NAME_OPT, true,
				"The connection name");
		optionList.add(opt);
		opt = new Option(CONNECTION_TYPE_OPT, LONG_CONNECTION_TYPE_OPT, true,
				"The connection type, Current supported connection types"
						+ " are: "
						+ StringUtils.join(DConnection.getSupportType(), '/'));
		optionList.add(opt);
		opt = new Option(WORK_JOB_CONFIG_OPT, LONG_WORK_JOB_CONFIG_OPT, true,
				"The tool's config file for this time the tool's work "
						+ "configuration.");
		optionList.add(opt);
		// -P takes a key and a value split at '=': with two args and '=' as separator, -Phost=h1
		// gives the pair (host, h1), which getOptionProperties later collects into a Properties.
		opt = new Option(
				WORK_KEY_WORDS_OPT,
				true,
				"The tool's work configuration keywords like -Pparam1=value1 ... \n"
						+ "Type help with connection type to show the "
						+ "connection type supported keywords' parameters");
		opt.setValueSeparator('=');
		opt.setArgs(2);
		optionList.add(opt);
	}

	/**
	 * The action is always required. With no work file, name and type can only come from the
	 * command line, so -n and -t are checked as a set; with -w they come from the file instead.
	 * Each failure stores a message in ParametersParser and throws OPTIONS_INVALID.
	 */
	private void connectionArgsCheck(CommandLine commandLine) {

		if (!ParametersParser.necessaryArgs(commandLine,
				TOOL_ACTION_OPT)) {
			LOG.info("{} doesn't set", LONG_TOOL_ACTION_OPT);
			ParametersParser.setInvalidMsg("-" + TOOL_ACTION_OPT
					+ "must be set.");
			throw new SqoopException(LoadSqoopError.OPTIONS_INVALID);
		}

		if (!commandLine.hasOption(WORK_JOB_CONFIG_OPT)) {
			String[] optArray = new String[] { CONNECTION_NAME_OPT,
					CONNECTION_TYPE_OPT };
			if (!ParametersParser.argsMustSetAll(commandLine, optArray)) {
				ParametersParser.setInvalidMsg("-"
						+ StringUtils.join(optArray, '/')
						+ " must be set together.");
				throw new SqoopException(LoadSqoopError.OPTIONS_INVALID);
			}
		}
	}

	/**
	 * Returns the direct child named key; when there is none it logs and throws INPUT_NULL_ELEMENT
	 * instead of returning null.
	 */
	private Element getElement(Element parent, String key) {

		Element child = parent.element(key);
		if (child == null) {
			LOG.error("Can't get the {} element", key);
			throw new LoadException(LoadCommonError.INPUT_NULL_ELEMENT, key);
		}
		return child;
	}

	/**
	 * Parameters for the DConnection: rebuilt from the file, replaced from -P, or left as it was
	 * when neither supplies any.
	 */
	private Properties properties;

	private TOOL_ACTION toolAction = null;

	private DConnection dConnection = null;

	private String connectionName = null;

	private String connectionType = null;

	/**
	 * Expects a root whose child sqoop.connection carries name and type attributes and one child
	 * element per parameter. For example, <sqoop.connection name="c1"
	 * type="T"><k>v</k></sqoop.connection> yields name c1, type T and property k=v.
	 */
	private void initConfigByFile(String configFile) {
		InputStream ins = null;
		try {
			LOG.debug("Start to parse the login config file[{}]", configFile);
			ins = new BufferedInputStream(new FileInputStream(configFile));
			SAXReader reader = new SAXReader();
			// no external entities or DTDs are resolved from the config file
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(ins);
			Element root = doc.getRootElement();

			LOG.debug("Step1: start to parse the sqoop connection info by {}",
					SQOOP_CONNECTION_KEY);
			Element confElement = getElement(root, SQOOP_CONNECTION_KEY);
			// A missing attribute leaves the field null rather than failing here.
			connectionName = confElement
					.attributeValue(LONG_CONNECTION_NAME_OPT);
			connectionType = confElement
					.attributeValue(LONG_CONNECTION_TYPE_OPT);

			properties = new Properties();
			@SuppressWarnings("unchecked")
			List<Element> elements = confElement.elements();
			// Each child's tag becomes a key and its trimmed text the value; a repeated tag keeps
			// only its last value.
			for (Element element : elements) {
				properties.put(element.getName(),
						element.getTextTrim());
			}
			LOG.debug("Success to parse the login config file[{}]", configFile);
		} catch (Exception e) {
			LOG.error("Catch an exception when parsing the " + configFile, e);
			throw new LoadException(e);
		} finally {
			IOUtils.closeStream(ins);
		}

	}

	private void initConfigByCmd(CommandLine cmdLine) {
		connectionName = cmdLine.getOptionValue(CONNECTION_NAME_OPT);
		connectionType = cmdLine.getOptionValue(CONNECTION_TYPE_OPT);
		// Without -P, properties is not touched, so it keeps whatever it held before (null on the
		// first call).
		if (cmdLine.hasOption(WORK_KEY_WORDS_OPT)) {
			properties = cmdLine.getOptionProperties(WORK_KEY_WORDS_OPT);
		}
	}

	public static ConnectionConfiguration getInstance() {
		return configuration;
	}

	/**
	 * When help is requested, nothing is read and all fields keep their values. The options are
	 * checked first; an action name outside the enum makes valueOf throw IllegalArgumentException.
	 */
	public void readCmdLine(CommandLine commandLine, boolean showHelp) {

		if (!showHelp) {
			connectionArgsCheck(commandLine);
			String strAction = commandLine.getOptionValue(TOOL_ACTION_OPT);
			toolAction = TOOL_ACTION.valueOf(strAction);

			// A work file takes precedence: when -w is present, -n, -t and -P are not read at all.
			if (commandLine.hasOption(WORK_JOB_CONFIG_OPT)) {
				initConfigByFile(commandLine.getOptionValue(WORK_JOB_CONFIG_OPT));
			} else {
				initConfigByCmd(commandLine);
			}

			// Delete needs only the name, so no DConnection is built and dConnection keeps its
			// previous value.
			if(!TOOL_ACTION.delete.equals(toolAction)){
				dConnection = new DConnection(connectionType);
				dConnection.setConnectionName(connectionName);
				dConnection.saveValue(properties);
			}
			// The Properties object is emptied after being passed to saveValue, but the reference
			// is kept. A later initConfigByCmd without -P would therefore reuse this now-empty
			// object.
			if (properties != null) {
				properties.clear();
			}
			LOG.info("{} conection[{}:{}]", new Object[] { toolAction,
					connectionName, connectionType });
		}

	}

	public TOOL_ACTION getToolAction() {
		return toolAction;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public LinkedList<Option> getOptions() {
		return optionList;
	}

	public DConnection getConnection() {
		return dConnection;
	}
}
