/*
 * Removes what a CSV-to-ORC load left behind, as named in an XML work config given with -w. main
 * parses the arguments, then execute initializes the Hadoop login and reads the
 * formatter.properties element of the config. It then marks that element's csv.output.path for
 * deletion on the Hadoop file system and drops each Hive table listed in temp.output.table over a
 * JDBC connection. A failed path deletion is only logged, but a config parse error or a failing
 * table drop reaches main and ends the process with exit code 1.
 */
package org.apache.loader.tools.adapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.loader.tools.adapter.jdbc.GenericJdbcExecutor;
import org.apache.loader.tools.configuration.LogConfiguration;
import org.apache.loader.tools.configuration.ToolsConfiguration;
import org.apache.loader.tools.utils.HadoopLogin;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.ParametersParser;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanTmpPath {
    private static final Logger LOG = LoggerFactory.getLogger(CleanTmpPath.class);

    static {
        // Runs once at class load, after LOG is set and before main, with the log name
        // loader-adapter.log.
        LogConfiguration.getInstance().initialize("loader-adapter.log");
    }

    public static final String WORK_JOB_CONFIG_OPT = "w";
    public static final String LONG_WORK_JOB_CONFIG_OPT = "work";

    private static final CleanTmpPath cleaner = new CleanTmpPath();

    private final ParametersParser paramParser = ParametersParser.getInstance();

    private final ToolsConfiguration toolsConfig = ToolsConfiguration.getInstance();

    private final HadoopLogin loginTool = HadoopLogin.getInstance();

    private String configFile;
    private String tempPath;

    /**
     * Registers the shared tool options plus -w, then parses. When parser(args) returns true, this
     * returns true and main prints help and exits with 0. Otherwise the shared settings and the
     * work config path are stored and false is returned.
     */
    private boolean cmdLineParse(String[] args) {
        paramParser.addArgOptions(toolsConfig.getOptions());
        paramParser.addArgOption(new Option(WORK_JOB_CONFIG_OPT, LONG_WORK_JOB_CONFIG_OPT, true,
                "The tool's config file for this time the tool's work configuration."));

        if (paramParser.parser(args)) {
            return true;
        }

        CommandLine cmdLine = paramParser.getCommandLine();
        toolsConfig.readCmdLine(cmdLine, false);

        configFile = cmdLine.getOptionValue(WORK_JOB_CONFIG_OPT);

        return false;
    }

    /**
     * Returns the formatter.properties child of the root, or null when the root has none. Any
     * failure, from a missing file to malformed XML, is logged and rethrown as a LoadException
     * with CONFIG_PARSER_FAILURE, and the stream is closed in every case.
     */
    private Element initConfigByFile(String configFile) {
        InputStream ins = null;
        try {
            LOG.debug("Start to parse the config file[{}]", configFile);

            ins = new BufferedInputStream(new FileInputStream(configFile));
            SAXReader reader = new SAXReader();
            // Do not resolve external entities in the config file
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(ins);

            Element rootElement = document.getRootElement();
            Element formatterElm = rootElement.element("formatter.properties");

            LOG.debug("Success to parse the config file[{}]", configFile);
            return formatterElm;
        } catch (Exception e) {
            LOG.error("Catch an exception when parsing the " + configFile, e);
            throw new LoadException(LoaderAdapterError.CONFIG_PARSER_FAILURE, "Config file: " + configFile, e);
        } finally {
            IOUtils.closeStream(ins);
        }
    }

    private void cleanTempPath(Element formatElm) {
        tempPath = formatElm.elementText("csv.output.path");

        // Without a temp path there is nothing to delete, so only a warning is logged and table
        // cleanup still follows.
        if (StringUtils.isBlank(tempPath)) {
            LOG.warn("CSV output temp path no found");
            return;
        }

        try {
            loginTool.login();

            FileSystem fs = FileSystem.get(loginTool.getConfiguration());

            // deleteOnExit only marks the path, and the file system removes it when it is closed,
            // so result reports the marking, not a finished deletion.
            boolean result = fs.deleteOnExit(new Path(tempPath));
            LOG.debug("Delete path[{}] {}", tempPath, result);
        } catch (IOException e) {
            // A login or file system IOException is logged and swallowed, so execute still goes on
            // to drop the tables.
            LOG.warn("Failed to delete csv temp path:" + tempPath, e);
        }
    }

    private void dropTempTable(GenericJdbcExecutor executor, String tableName) {
        if (StringUtils.isBlank(tableName)) {
            return;
        }

        // The IF EXISTS form lets a table that is already gone pass without error.
        executor.executeUpdate("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Connects through the ZooKeeper-discovery URL built from the shared settings. The finally
     * block closes the connection whether tables are dropped, none are listed, or a drop throws.
     */
    private void cleanTempTable(Element formatElm) {
        String hiveUrl = HQLExecutor.generateUrlStr(toolsConfig.getZkQuorum(), toolsConfig.getPrincipal(),
                toolsConfig.getKeytab());
        GenericJdbcExecutor executor = null;
        try {
            executor = new GenericJdbcExecutor(HQLExecutor.DEFAULT_JDBC_DRIVER, hiveUrl, "", "");

            String tables = formatElm.elementText("temp.output.table");
            if (StringUtils.isBlank(tables)) {
                return;
            }

            // split treats runs of ';' as one and drops empty tokens, so "t1;;t2;" yields t1 and
            // t2; whitespace-only tokens are skipped by dropTempTable.
            String[] tableList = StringUtils.split(tables, ";");
            for (String tableName : tableList) {
                dropTempTable(executor, tableName);
            }

        } finally {
            IOUtils.closeStream(executor);
        }

    }

    private void execute() {

        // Must come before cleanTempPath, which calls login on the same HadoopLogin instance.
        loginTool.initialize();

        Element formatElm = initConfigByFile(configFile);
        // Without a formatter element nothing is cleaned, and main still exits with 0.
        if (formatElm == null) {
            LOG.warn("No formatter element configuration was found on {}", configFile);
            return;
        }
        // 1. delete temporary path
        cleanTempPath(formatElm);

        // 2. clean the temporary table
        cleanTempTable(formatElm);

    }

    private void showHelp() {
        paramParser.showHelp();
    }

    public static void main(String[] args) {

        try {
            if (cleaner.cmdLineParse(args)) {
                cleaner.showHelp();
                System.exit(0);
            }
        } catch (Exception e) {
            LOG.error("Parser param error: {}", e.getMessage());
            cleaner.showHelp();
            System.exit(1);
        }

        try {
            LOG.info("Start to clean data");
            cleaner.execute();
        } catch (Exception e) {
            LOG.error("Catch an exception ", e.getMessage());
            LOG.error("Catch an exception ", e);
            System.exit(1);

        } finally {
            // tempPath is still null here if parsing failed or the config had no formatter
            // element.
            LOG.info("Finish : clean {}", cleaner.tempPath);
        }

        System.exit(0);
    }

}
