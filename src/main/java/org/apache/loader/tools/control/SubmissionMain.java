/*
 * Command-line entry point that queries or controls a named job. main parses the arguments through
 * cmdLineParse, which registers the shared tool options and the submission options in one parser
 * and lets both configurations read the result. A help request or a parse error prints the usage
 * and stops there. Otherwise initialize logs in with HadoopLogin and sets up the Sqoop client
 * manager and job handler, then execute dispatches the configured action to JobHandler. The
 * process exits with 0 on success and 1 otherwise, unless setExitOrNot has suppressed that exit.
 */
package org.apache.loader.tools.control;

import org.apache.loader.tools.configuration.LogConfiguration;
import org.apache.loader.tools.configuration.ToolsConfiguration;
import org.apache.loader.tools.job.JobHandler;
import org.apache.loader.tools.utils.HadoopLogin;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.loader.tools.utils.ParametersParser;
import org.apache.loader.tools.utils.SqoopClientManager;
import org.apache.sqoop.model.MSubmission;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmissionMain {

	private static final Logger LOG = LoggerFactory
			.getLogger(SubmissionMain.class);
	private static final String ToolDescriptions = "loader tool: control command.";
	/**
	 * The single instance main works on; its fields point at the other components' shared
	 * instances, so they all see the same configuration.
	 */
	private static final SubmissionMain submission = new SubmissionMain();

	private final ToolsConfiguration toolsConfig = ToolsConfiguration
			.getInstance();
	private final SubmissionConfiguration submissionConfig = SubmissionConfiguration
			.getInstance();
	private final ParametersParser paramParser = ParametersParser.getInstance();
	private final SqoopClientManager sqoopMgr = SqoopClientManager
			.getInstance();
	private final JobHandler jobHandler = JobHandler.getInstance();

	static {
		// Runs at class load, so logging is set up before main or any other method runs.
		LogConfiguration.getInstance().initialize();
	}

	/**
	 * Copied by execute so the finally block in main can log them; they stay null if a failure
	 * happens before execute reads them.
	 */
	private SubmissionConfiguration.TOOL_ACTION action = null;
	private String jobName = null;

	/**
	 * True makes exit call System.exit; false skips it for exactly one call.
	 */
	private static boolean exitOrNot = true;

	/*
	 * parse and check the command
	 */
	public boolean cmdLineParse(String[] args) {
		// Both option sets go into the same parser before parsing, so one command line carries
		// tool-wide and submission options together.
		paramParser.addArgOptions(toolsConfig.getOptions());
		paramParser.addArgOptions(submissionConfig.getOptions());

		boolean onlyHelp = paramParser.parser(args);
		// The submission configuration reads first; if it throws, for example on a missing action,
		// toolsConfig.readCmdLine is never reached and main treats it as a parse error.
		submissionConfig.readCmdLine(paramParser.getCommandLine(), onlyHelp);
		toolsConfig.readCmdLine(paramParser.getCommandLine(), onlyHelp);
		return onlyHelp;
	}

	public void initialize() {
		HadoopLogin.getInstance().initialize();
		sqoopMgr.initialize();
		jobHandler.initialize();
	}

	/**
	 * singleton pattern
	 */
	public static SubmissionMain getInstance() {
		return submission;
	}

	private void getJobStatus(String jobName) {
		// A null status means the handler found no such job; it is logged first and then turned
		// into a JOB_NOT_FOUND exception.
		MSubmission status = jobHandler.getJobStatus(jobName);
		LOG.info("Job[{}] status {}", jobName, status);
		if (status == null) {
			throw new LoadException(LoadSqoopError.JOB_NOT_FOUND, jobName
					+ " not found.");
		}
		System.out.println("Job:      " + jobName);
		System.out.println("Status:   " + status.getStatus());
		System.out.println("Progress: " + status.getProgress());
	}

	/*
	 * execute the action
	 * 
	 * @return if the action is successful, return true. Otherwise, return
	 * false.
	 */
	private boolean execute() {
		action = submissionConfig.getToolAction();
		jobName = submissionConfig.getJobName();
		boolean result = true;
		LOG.info("Start {} {}", action, jobName);

		// action is null when the action option was blank; switching on it throws
		// NullPointerException, which main reports as a failed command.
		switch (action) {
		case status:
			getJobStatus(jobName);
			// status reports true whenever it returns, because a missing job already ended in an
			// exception.
			result = true;
			break;
		case start:
			result = jobHandler.jobStart(jobName);
			if (result) {
				System.out.println("Start job success.");
			} else {
				System.out
						.println("Start job failure. Please check the detail in the log.");
			}
			break;
		case stop:
			result = jobHandler.jobStop(jobName);
			if (result) {
				System.out.println("Stop job success.");
			} else {
				System.out
						.println("Stop job failure. Please check the detail in the log.");
			}
			break;
		case isrunning:
			// For isrunning the result is the answer itself, so a job that is not running gives
			// exit code 1 even though the check worked.
			result = jobHandler.isJobRunning(jobName);
			if (result) {
				System.out.println("Job is running.");
			} else {
				System.out.println("Job is not running.");
			}
			break;
		default:
			// Reached only if TOOL_ACTION gains a constant the cases above don't handle.
			throw new LoadException(LoadSqoopError.UNSUPPORT_ACTION,
					"Input action: " + action);
		}
		return result;
	}

	public static void setExitOrNot(boolean ifExit) {
		exitOrNot = ifExit;
	}

	private static void exit(int code) {
		// With the flag false the process keeps running and the flag is reset to true; e.g. after
		// setExitOrNot(false), main returns normally once and its exit code is dropped.
		if (exitOrNot) {
			System.exit(code);
		} else {
			exitOrNot = true;
		}
	}

	private void showHelp(String errorMsg) {
		if (errorMsg != null) {
			System.out.println(errorMsg);
		}
		System.out.println(ToolDescriptions);
		paramParser.showHelp("--help to show this message");
	}

	public SqoopClientManager getSqoopMgr() {
		return sqoopMgr;
	}

	public static void main(String[] args) {

		try {
			// cmdLineParse returns true when only help was asked for.
			if (submission.cmdLineParse(args)) {
				// --help
				submission.showHelp(null);
				exit(0);
				return;
			}
		} catch (Exception e) {
			// Any exception from parsing or from readCmdLine is shown above the usage text, the
			// exit code is 1, and nothing is executed.
			LOG.error("Parser param error: {}", e.getMessage());
			submission.showHelp(e.getMessage());
			exit(1);
			return;
		}

		boolean result = false;
		try {
			submission.initialize();
			result = submission.execute();
		} catch (Exception e) {
			LOG.error("Catch an exception ", e);
			System.out.println("Failed to execute current command:\n"
					+ e.getMessage());
			result = false;
		} finally {
			// Runs on success and on failure, so exit is reached with 0 when execute returned true
			// and 1 when it returned false or threw.
			LOG.info("Finish : {} {} {}", submission.action,
					submission.jobName, result);
			exit(result ? 0 : 1);
		}
	}
}
