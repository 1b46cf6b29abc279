/*
 * Entry point of the connection command line tool. main parses the arguments into
 * ConnectionConfiguration and ToolsConfiguration. It then either prints help and exits, or logs
 * in, initializes the Sqoop client and ConnectionHandler, and runs the requested create, update or
 * delete. Errors while parsing print help with the message and exit with code 1, errors while
 * running print the message and exit with 1, and success exits with 0. Ending the process can be
 * suppressed once through setExitOrNot.
 */
package org.apache.loader.tools.connection;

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

public class ConnectionMain {

	private static final Logger LOG = LoggerFactory
			.getLogger(ConnectionMain.class);

	/**
	 * First line of every help text.
	 */
	private static final String ToolDescriptions = "loader tool: user control connection command.";

	private static final ConnectionMain connectionTool = new ConnectionMain();

	private final ToolsConfiguration toolsConfig = ToolsConfiguration
			.getInstance();

	private final ConnectionConfiguration connConfig = ConnectionConfiguration
			.getInstance();

	private final SqoopClientManager sqoopMgr = SqoopClientManager
			.getInstance();

	private final ParametersParser paramParser = ParametersParser.getInstance();

	private final ConnectionHandler connHandler = ConnectionHandler
			.getInstance();

	/**
	 * Copied from the configuration by executor and logged when main finishes.
	 */
	private ConnectionConfiguration.TOOL_ACTION action;

	private DConnection dConnection = null;

	// show if we have to exit the JVM
	private static boolean exitOrNot = true;

	static {
		// Logging is set up at class load, before main starts.
		LogConfiguration.getInstance().initialize();
	}

	// 1 parser the tool's parameters
	private boolean parserCmdLine(String[] args) {
		// Both option sets are registered before parsing, so one argument array can carry both
		// connection and general tool options.
		paramParser.addArgOptions(connConfig.getOptions());
		paramParser.addArgOptions(toolsConfig.getOptions());
		boolean showHelp = paramParser.parser(args);

		// readCmdLine is always called; with showHelp set it reads nothing.
		connConfig.readCmdLine(paramParser.getCommandLine(), showHelp);
		if (!showHelp) {
			dConnection = connConfig.getConnection();
		} else if (paramParser.getCommandLine() != null
				&& paramParser.getCommandLine().hasOption(ConnectionConfiguration.CONNECTION_TYPE_OPT)) {
			// In help mode a DConnection is built from -t alone so that showHelp can list that
			// type's parameters. Without -t, dConnection stays null and only the general help
			// prints.
			dConnection = new DConnection(paramParser.getCommandLine().getOptionValue(ConnectionConfiguration.CONNECTION_TYPE_OPT));
		}

		toolsConfig.readCmdLine(paramParser.getCommandLine(), showHelp);
		return showHelp;
	}

	private void showHelp(String errorMsg) {
		if (errorMsg != null) {
			System.out.println(errorMsg);
		}

		System.out.println(ToolDescriptions);
		// Set either from the parsed request or, in help mode, from -t alone.
		if (dConnection != null) {
			paramParser.showHelp("--help --type connectionType to show this message");
			System.out
					.println("Has the below parameters for this connection type: "
							+ dConnection.getConnectionType());
			for (String msg : dConnection.getHelpMsg()) {
				System.out.println(msg);
			}
		} else {
			paramParser.showHelp("--help to show this message");
		}
	}

	private void initialize() {
		HadoopLogin.getInstance().initialize();
		sqoopMgr.initialize();
		connHandler.initialize();
	}

	/**
	 * Refuses to create when a connection with this name already exists, since the handler's
	 * createConnection does not check this itself.
	 */
	private void createConnection(DConnection dConn) throws ParseException {
		Long cId = connHandler.getIDByName(dConn.getConnectionName());
		if (cId == ConnectionHandler.INVALID_CONNECTION_ID) {
			connHandler.createConnection(dConn);
		} else {
			throw new LoadException(LoadSqoopError.CREATE_CONNECTION_FAIL,
					dConn.getConnectionName() + " already exist.");
		}
	}

	/**
	 * Update falls back to create when the name is unknown. For an existing name, the id found is
	 * set on dConn first, because ConnectionHandler.updateConnection reads the id from dConn.
	 */
	private void updateOrCreateConnection(DConnection dConn)
			throws ParseException {
		Long cId = connHandler.getIDByName(dConn.getConnectionName());
		if (cId == ConnectionHandler.INVALID_CONNECTION_ID) {
			connHandler.createConnection(dConn);
		} else {
			dConn.setConnectionId(cId);
			connHandler.updateConnection(dConn);
		}
	}

	public void executor() throws ParseException {
		action = connConfig.getToolAction();
		String connName = connConfig.getConnectionName();
		LOG.info("Connection: {}, {}", connName, dConnection);

		switch (action) {
		case create:
			createConnection(dConnection);
			break;
		case update:
			updateOrCreateConnection(dConnection);
			break;
		case delete:
			// Delete goes by name alone, since readCmdLine builds no DConnection for delete.
			connHandler.deleteConnection(connName);
			break;
		default:
			// It can't run at here
			throw new LoadException(LoadSqoopError.UNSUPPORT_ACTION,
					"Input action: " + action);
		}
	}

	public static void setExitOrNot(boolean ifExit) {
		exitOrNot = ifExit;
	}

	/**
	 * When exit is suppressed, the flag is reset to true, so setExitOrNot(false) skips only the
	 * next exit. For example, after setExitOrNot(false) one main run returns without System.exit,
	 * and a second run exits normally.
	 */
	private static void exit(int code) {
		if (exitOrNot) {
			System.exit(code);
		} else {
			exitOrNot = true;
		}
	}

	/**
	 * Help and parse failures return before initialize, so neither login nor any server call
	 * happens for them.
	 */
	public static void main(String[] args) throws Exception {
		LOG.info("Start exec connection handler : {}", (Object) args);

		try {
			if (connectionTool.parserCmdLine(args)) {
				connectionTool.showHelp(null);
				exit(0);
				return;
			}
		} catch (Exception e) {
			connectionTool.showHelp(e.getMessage());
			LOG.error("Catch an exception", e);
			exit(1);
			return;
		}

		int result = 0;
		try {
			connectionTool.initialize();
			connectionTool.executor();
		} catch (Exception e) {
			LOG.error("Catch an exception", e);
			System.out.println("Failed to execute current command:\n"
					+ e.getMessage());
			result = 1;
		} finally {
			LOG.info("Finish : {} {} {}", new Object[] { connectionTool.action,
					connectionTool.dConnection });
			// Called from finally, so a successful run also ends here with code 0, after the
			// finish line is logged.
			exit(result);
		}
	}

}
