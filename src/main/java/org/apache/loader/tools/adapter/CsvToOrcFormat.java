/*
 * Runs one HQL file, given with -e, against Hive. main parses the arguments into the shared
 * ToolsConfiguration. execute then initializes HadoopLogin and opens a fresh HQLExecutor with the
 * configured ZooKeeper quorum, principal and keytab. It runs the file and closes the connection in
 * finally. The process exits 0 after help, success or a missing file, and 1 after a parse or
 * execution error.
 */
package org.apache.loader.tools.adapter;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.loader.tools.configuration.LogConfiguration;
import org.apache.loader.tools.configuration.ToolsConfiguration;
import org.apache.loader.tools.utils.HadoopLogin;
import org.apache.loader.tools.utils.ParametersParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvToOrcFormat {
    private static final Logger LOG = LoggerFactory.getLogger(CsvToOrcFormat.class);

    static {
        LogConfiguration.getInstance().initialize("loader-adapter.log");
    }

    public static final String WORK_JOB_CONFIG_OPT = "w";
    public static final String LONG_WORK_JOB_CONFIG_OPT = "work";

    private static final String EXECUTE_HQL_FILE_OPT = "e";
    private static final String LONG_EXECUTE_HQL_FILE_OPT = "executeHql";

    private static final CsvToOrcFormat formatter = new CsvToOrcFormat();

    private final ParametersParser paramParser = ParametersParser.getInstance();

    private final ToolsConfiguration toolsConfig = ToolsConfiguration.getInstance();

    private String hqlFileName;

    /**
     * When parser(args) returns true, main prints help and exits with 0; otherwise the shared
     * settings and the -e path are stored.
     */
    private boolean cmdLineParse(String[] args) {
        paramParser.addArgOptions(toolsConfig.getOptions());
        paramParser.addArgOption(new Option(EXECUTE_HQL_FILE_OPT, LONG_EXECUTE_HQL_FILE_OPT, true, "Execute HQL file"));

        if (paramParser.parser(args)) {
            return true;
        }

        CommandLine cmdLine = paramParser.getCommandLine();
        toolsConfig.readCmdLine(cmdLine, false);

        hqlFileName = cmdLine.getOptionValue(EXECUTE_HQL_FILE_OPT);

        return false;
    }

    private void execute() {
        LOG.debug("Start to exce hql[{}]", hqlFileName);
        // Without -e, hqlFileName is null and new File throws NullPointerException, which main
        // turns into exit code 1.
        File hqlFile = new File(hqlFileName);

        // A missing file is logged only at debug level and counts as success.
        if (!hqlFile.exists()) {
            LOG.debug("Hql[{}] not exist", hqlFile);
            return;
        }

        // 1. Init login info
        HadoopLogin.getInstance().initialize();

        // 2. Execute CSV to ORC Hql
        HQLExecutor hqlExecutor = HQLExecutor.getInstance();
        try {
            hqlExecutor.initialize(toolsConfig.getZkQuorum(), toolsConfig.getPrincipal(), toolsConfig.getKeytab());
            hqlExecutor.executorFile(hqlFile);
        } finally {
            // destroy runs even when initialize or the file fails; if no connection was opened,
            // closing a null executor does nothing.
            hqlExecutor.destroy();
        }

        LOG.debug("Finish to exce hql[{}]", hqlFileName);
    }

    /**
     * When given, the error text is printed before the usage.
     */
    private void showHelp(String errorMsg) {
        if (errorMsg != null) {
            System.out.println(errorMsg);
        }
        paramParser.showHelp("--help to show this message");
    }

    public static void main(String[] args) {

        try {
            if (formatter.cmdLineParse(args)) {
                formatter.showHelp(null);
                System.exit(0);
            }
        } catch (Exception e) {
            LOG.error("Parser param error : {}", e);
            formatter.showHelp(e.getMessage());
            System.exit(1);
        }

        try {
            LOG.info("Start to execute {}", formatter.hqlFileName);
            formatter.execute();
        } catch (Exception e) {
            LOG.error("Catch an exception {}", e.getMessage());
            LOG.error("Catch an exception ", e);
            System.exit(1);

        } finally {
            LOG.info("Finish : execute {}", formatter.hqlFileName);
        }

        System.exit(0);
    }

}
