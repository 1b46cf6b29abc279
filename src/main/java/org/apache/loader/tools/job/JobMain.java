/*
 * Command-line entry point that creates, updates or deletes one Sqoop job. main parses arguments
 * into the shared configuration objects and shows help when asked or when parsing fails. Otherwise
 * it logs in, initializes the client manager and JobHandler in that order, and runs the chosen
 * action. Exit code is 0 for help or success and 1 for any error; setExitOrNot lets an embedding
 * caller skip System.exit for one run.
 */
package org.apache.loader.tools.job;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.configuration.LogConfiguration;
import org.apache.loader.tools.configuration.ToolsConfiguration;
import org.apache.loader.tools.utils.HadoopLogin;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.loader.tools.utils.ParametersParser;
import org.apache.loader.tools.utils.SqoopClientManager;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobMain {
	private static final Logger LOG = LoggerFactory.getLogger(JobMain.class);
	
	private static final String ToolDescriptions = "loader tool: user control job command.";
	
	private static JobMain jobTool = new JobMain();
	
	private final ParametersParser paramParser = ParametersParser.getInstance();
	
	private final ToolsConfiguration toolsConfig = ToolsConfiguration.getInstance();
	
	private final JobConfiguration jobConfig = JobConfiguration.getInstance();
	
	private final SqoopClientManager sqoopMgr = SqoopClientManager.getInstance();
	
	private final JobHandler jobHandler = JobHandler.getInstance();
		
	private JobConfiguration.TOOL_ACTION action = null;
	
	private String  jobName;
	
	private DJob dJob = null;
	
	/**
	 * Cleared by setExitOrNot to keep the JVM alive; exit sets it back to true after one use, so
	 * each suppression covers a single exit.
	 */
	private static boolean exitOrNot = true;
	
	static {
		// Logging is configured once at class load, before main or any handler writes a log line.
		LogConfiguration.getInstance().initialize();
	}
	
	/**
	 * Returns true when help was requested. jobName is read only otherwise; with help, dJob is built
	 * only from -t and -ct, to list that job type's parameters.
	 */
	private boolean parserCmdLine(String[] args) {
		// Both option sets are registered before parsing, so tool-wide and job flags are read in
		// one pass.
		paramParser.addArgOptions(toolsConfig.getOptions());
		paramParser.addArgOptions(jobConfig.getOptions());
		
		boolean showHelp = paramParser.parser(args);
		CommandLine commandLine = paramParser.getCommandLine();
		
		jobConfig.readCmdLine(commandLine, showHelp);
		
		if (!showHelp) {
			dJob = jobConfig.getDJob();
			jobName = jobConfig.getJobName();
		} else if (commandLine != null && commandLine.hasOption(JobConfiguration.JOB_TYPE_OPT)
				&& commandLine.hasOption(JobConfiguration.CONNECTION_TYPE_OPT)) {
			dJob = new DJob(null, commandLine.getOptionValue(JobConfiguration.JOB_TYPE_OPT),
					commandLine.getOptionValue(JobConfiguration.CONNECTION_TYPE_OPT), null, null);
		}
		
		toolsConfig.readCmdLine(commandLine, showHelp);
		
		return showHelp;
	}
	
	private void showHelp(String errorMsg) {
		if (StringUtils.isNotBlank(errorMsg)) {
			System.out.println(errorMsg);
		}
		System.out.println(ToolDescriptions);
		// With no dJob, the hint shows how to list a job type's parameters; with one, they follow the options.
		if (dJob == null) {
			paramParser.showHelp("--help --type jobTyp --connectionType connectionType to show this message");
		} else {
			paramParser.showHelp("--help to show this message");
			System.out.println("Has the below parameters for this job type: " + dJob.getJobType()
					+ ", connection type: " + dJob.getConnectionType());
			for (String msg : dJob.getHelpMsg()) {
				System.out.println(msg);
			}
		}
	}
	
	/**
	 * Order matters: Hadoop login comes first, then the client manager, then the handler, which
	 * takes its client from that manager.
	 */
	private void initialize() {
		HadoopLogin.getInstance().initialize();
    	sqoopMgr.initialize();
    	jobHandler.initialize();
	}
		
	/**
	 * Refuses to overwrite an existing name, unlike updateOrCreateJob.
	 */
	private void createJob(DJob dJob) throws ParseException {
		Long jId = jobHandler.getJobIDByName(dJob.getJobName());
		if(jId == JobHandler.INVALID_JOB_ID) {
			LOG.info("Start to create job[{}] by connection[{}]", dJob.getJobName(), dJob.getConnectionName());
			jobHandler.createJob(dJob);
		} else {
			throw new LoadException(LoadSqoopError.CREATE_JOB_FAIL, dJob.getJobName() + " already exist.");
		}
	}
	
	private void updateOrCreateJob(DJob dJob) throws ParseException {
		Long jId = jobHandler.getJobIDByName(dJob.getJobName());
		if(jId == JobHandler.INVALID_JOB_ID) {
			LOG.info("Start to create job[{}] by connection[{}]", dJob.getJobName(), dJob.getConnectionName());
			jobHandler.createJob(dJob);
		} else {
			LOG.info("Start to update job[{}:{}]", jId, dJob.getJobName());
			// JobHandler.updateJob loads the stored job by ID, so the ID found by name must be set
			// on dJob first.
			dJob.setJobID(jId);
			jobHandler.updateJob(dJob);
		}
	}
	
	

	public static void setExitOrNot(boolean ifExit) {
		exitOrNot = ifExit;
	}

	public void execute() throws ParseException {
		
		action = jobConfig.getToolAction();
		LOG.debug("Job[{}]: {}", jobName, dJob);

		// delete uses only the job name, while create and update take the full dJob.
		switch (action) {
		case create:
			createJob(dJob);
			break;
		case update:
			updateOrCreateJob(dJob);
			break;
		case delete:
			jobHandler.deleteJob(jobName);
			break;
		default:
			throw new LoadException(LoadSqoopError.UNSUPPORT_ACTION, "Input action: " + action);
		}
	}
	
	private static void exit(int code) {
		if (exitOrNot) {
			System.exit(code);
		} else {
			exitOrNot = true;
		}
	}
	
	public static void main(String[] args) {
		try {
			// A help request exits 0 without contacting the server; a parse error shows help with
			// its message and exits 1.
			if (jobTool.parserCmdLine(args)) {
				jobTool.showHelp(null);
				exit(0);
				return;
			}
		} catch (Exception e) {
			LOG.error("Parser param error: {}", e.getMessage());
			jobTool.showHelp(e.getMessage());
			exit(1);
			return;
		}

		try {
			LOG.info("Begin to execute job.");
    		LOG.info("Job arguments : {}", new Object[]{args});
    		
			jobTool.initialize();
			jobTool.execute();
			
			LOG.info("End to execute job.");
		} catch (Exception e) {
			LOG.error("Catch an exception ", e);
			System.out.println("Failed to execute current command:\n" + e.getMessage());
			exit(1);
			return;
		} finally{
			// Runs on both success and failure, so the action and name are logged even when
			// execute throws.
			LOG.info("Finish : {} {}", jobTool.action, jobTool.jobName);
		}
		
		exit(0);
	}
}
