/*
 * Holds the control tool's action and job name, as read from the command line. The single shared
 * instance registers three options (action, job name, work config file) when it is built. A caller
 * adds those options from getOptions to a parser, then hands the parsed command line to
 * readCmdLine. That method requires the action option and turns its text into a TOOL_ACTION. It
 * takes the job name from the name attribute of a sqoop.job element in the XML work file when one
 * is given, and otherwise from the name option; in help-only mode both stay null.
 */
package org.apache.loader.tools.control;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;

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

public class SubmissionConfiguration {
	private static final Logger LOG = LoggerFactory
			.getLogger(SubmissionConfiguration.class);

	/**
	 * Created once at class load; the constructor is private, so every caller of getInstance
	 * shares this object and the values readCmdLine stores in it.
	 */
	private static final SubmissionConfiguration submissionConfig = new SubmissionConfiguration();

	public static final String WORK_JOB_CONFIG_OPT = "w";
	public static final String LONG_WORK_JOB_CONFIG_OPT = "work";
	public static final String JOB_NAME_OPT = "n";
	public static final String LONG_JOB_NAME_OPT = "name";
	public static final String TOOL_ACTION_OPT = "a";
	public static final String LONG_TOOL_ACTION_OPT = "action";
	
	public static final String XML_SQOOP_JOB_KEY = "sqoop.job";

	/**
	 * The constants are lowercase because readCmdLine maps the raw option text with valueOf, so
	 * the user must type exactly status, start, stop or isrunning; any other spelling, uppercase
	 * included, raises IllegalArgumentException.
	 */
	enum TOOL_ACTION {
		status, start, stop, isrunning
	}

	private LinkedList<Option> optionList = new LinkedList<Option>();

	private TOOL_ACTION toolAction = null;

	private String jobName = null;

	private SubmissionConfiguration() {
		addJobArgs();
	}

	/**
	 * the set of args for the job
	 */
	private void addJobArgs() {
		Option opt = null;
		// The help text lists the allowed values joined by "/", giving
		// "status/start/stop/isrunning"; the true argument makes each of these options take a
		// value.
		opt = new Option(TOOL_ACTION_OPT, LONG_TOOL_ACTION_OPT, true,
				"The tool's action. ARG: "
						+ StringUtils.join(TOOL_ACTION.values(), "/"));
		optionList.add(opt);

		opt = new Option(JOB_NAME_OPT, LONG_JOB_NAME_OPT, true, "The job name");
		optionList.add(opt);

		opt = new Option(
				WORK_JOB_CONFIG_OPT,
				LONG_WORK_JOB_CONFIG_OPT,
				true,
				"The tool's config file for this time the tool's work configuration. ");
		optionList.add(opt);
	}

	/**
	 * get the element from the parent element
	 * 
	 * @return the element from the key. If the element is null, then throw the
	 *         exception.
	 */
	private Element getElement(Element parent, String key) {
		// Only a direct child of parent is looked up; a missing one is logged and turned into a
		// LoadException naming the key, so callers never get null back.
		Element child = parent.element(key);
		if (child == null) {
			LOG.error("Can't get the {} element", key);
			throw new LoadException(LoadCommonError.INPUT_NULL_ELEMENT, key);
		}
		return child;
	}

	/**
	 * Reads the job name from an XML file such as <root><sqoop.job name="j1"/></root>, which
	 * yields "j1"; if the sqoop.job element has no name attribute, jobName becomes null without an
	 * error.
	 */
	private void initConfigByFile(String configFile) {
		InputStream ins = null;
		try {
			LOG.debug("start to parse the job config file[{}]", configFile);
			ins = new BufferedInputStream(new FileInputStream(configFile));
			SAXReader reader = new SAXReader();
			// do not resolve external entities or DTDs
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			reader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			// The features above must be set before read, since they configure the parser this
			// read uses.
			Document doc = reader.read(ins);
			Element rootElement = doc.getRootElement();
			Element confElement = getElement(rootElement, XML_SQOOP_JOB_KEY);
			// arg name
			jobName = confElement.attributeValue(LONG_JOB_NAME_OPT);
			LOG.debug("Success to parse the job config file[{}]", configFile);
		} catch (Exception e) {
			LOG.error("Catch an exception when parsing the " + configFile, e);
			// Any failure here (unreadable file, malformed XML, or the LoadException from
			// getElement) is logged and rethrown wrapped in a new LoadException.
			throw new LoadException(e);
		} finally {
			// Runs whether parsing succeeded or threw, so the file handle is released on both
			// paths.
			IOUtils.closeStream(ins);
		}
	}

	private void initConfigByCmd(CommandLine commandLine) {
		// Null when the name option is absent; no check is made here.
		jobName = commandLine.getOptionValue(JOB_NAME_OPT);
	}

	/**
	 * reads the parsed command line and checks if the arguments are ready.
	 * 
	 * @param commandLine
	 *            there are some necessary args and some not necessary args.
	 * @param onlyHelp
	 *            if only help command exist, it only show the help information.
	 */
	public void readCmdLine(CommandLine commandLine, boolean onlyHelp) {
		// With onlyHelp true nothing is read, so getToolAction and getJobName keep returning null.
		if (!onlyHelp) {
			// The action option is mandatory; without it a SqoopException with OPTIONS_INVALID is
			// thrown before anything else is read.
			if (!ParametersParser.necessaryArgs(commandLine, TOOL_ACTION_OPT)) {
				LOG.error("{} doesn't set", LONG_TOOL_ACTION_OPT);
				throw new SqoopException(LoadSqoopError.OPTIONS_INVALID);
			}

			String strAction = commandLine.getOptionValue(TOOL_ACTION_OPT);
			// A blank action value passes the check above but leaves toolAction null.
			if (StringUtils.isNotBlank(strAction)) {
				toolAction = TOOL_ACTION.valueOf(strAction);
			}
			// The work file wins: when it is given, any name option on the same command line is
			// ignored.
			if (commandLine.hasOption(WORK_JOB_CONFIG_OPT)) {
				initConfigByFile(commandLine
						.getOptionValue(WORK_JOB_CONFIG_OPT));
			} else {
				initConfigByCmd(commandLine);
			}
		}
	}

	public String getJobName() {
		return jobName;
	}

	public TOOL_ACTION getToolAction() {
		return toolAction;
	}

	public LinkedList<Option> getOptions() {
		return optionList;
	}

	public static SubmissionConfiguration getInstance() {
		return submissionConfig;
	}
}
