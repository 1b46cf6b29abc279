/*
 * Runs semicolon-separated HQL statements over a Hive JDBC connection found through ZooKeeper, and
 * adds Kerberos settings to the URL when a principal is set. A caller first calls one of the
 * initialize methods to open a GenericJdbcExecutor, then uses executorFile, executor(String) or
 * getColumns, and finally calls destroy. Each of those three calls logs a warning and does nothing
 * while no connection is open. main follows the same steps with the -e file and the settings
 * parsed into ToolsConfiguration.
 */
package org.apache.loader.tools.adapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.util.LineReader;
import org.apache.loader.tools.adapter.jdbc.ColumnInfo;
import org.apache.loader.tools.adapter.jdbc.GenericJdbcExecutor;
import org.apache.loader.tools.configuration.LogConfiguration;
import org.apache.loader.tools.configuration.ToolsConfiguration;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.ParametersParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HQLExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(HQLExecutor.class);

    static {
        LogConfiguration.getInstance().initialize("loader-adapter.log");
    }

    private static final String EXECUTE_HQL_FILE_OPT = "e";
    private static final String LONG_EXECUTE_HQL_FILE_OPT = "executeHql";

    /**
     * Package-visible because CleanTmpPath opens its own connection with this driver.
     */
    static final String DEFAULT_JDBC_DRIVER = "org.apache.hive.jdbc.HiveDriver";
    /**
     * Used only by main; other callers get separate instances from getInstance.
     */
    private static final HQLExecutor hqlExecutor = new HQLExecutor();

    private final ParametersParser paramParser = ParametersParser.getInstance();

    private final ToolsConfiguration toolsConfig = ToolsConfiguration.getInstance();

    private String hqlFile;

    private String zkQuorum;
    private String principal;
    private String keytab;

    private GenericJdbcExecutor executor = null;

    private boolean cmdLineParse(String[] args) {
        paramParser.addArgOptions(toolsConfig.getOptions());
        paramParser.addArgOption(new Option(EXECUTE_HQL_FILE_OPT, LONG_EXECUTE_HQL_FILE_OPT, true, "Execute HQL file"));
        if (paramParser.parser(args)) {
            return true;
        }

        CommandLine cmdLine = paramParser.getCommandLine();
        toolsConfig.readCmdLine(cmdLine, false);

        hqlFile = cmdLine.getOptionValue(EXECUTE_HQL_FILE_OPT);

        return false;
    }

    /**
     * Splits on ';' rather than on line ends: the delimiter is dropped, inner newlines become
     * spaces and each piece is trimmed. For "USE db;\nSELECT 1\nFROM t;\n" the list is "USE db",
     * "SELECT 1 FROM t" and a final empty entry, which executorFile skips. An IOException becomes
     * a LoadException with CONFIG_PARSER_FAILURE.
     */
    private LinkedList<String> HQLFileParser(File hqlFile) {
        LinkedList<String> hqlList = new LinkedList<String>();
        BufferedInputStream ins = null;
        LineReader lr = null;
        try {
            LOG.debug("Start to parse the HQL[{}].", hqlFile);

            ins = new BufferedInputStream(new FileInputStream(hqlFile));
            // 2 * 1024 is the read buffer size, not a limit on statement length.
            lr = new LineReader(ins, 2 * 1024, ";".getBytes());
            Text lineText = new Text();

            while (lr.readLine(lineText) > 0) {
                String lineStr = StringUtils.trim(StringUtils.replace(lineText.toString(), "\n", " "));
                hqlList.add(lineStr);
            }

            LOG.debug("Finish to parse the HQL[{}].", hqlFile);
            return hqlList;
        } catch (IOException e) {
            throw new LoadException(LoaderAdapterError.CONFIG_PARSER_FAILURE, "HQL file: " + hqlFile, e);
        } finally {
            IOUtils.closeStream(lr);
            IOUtils.closeStream(ins);
        }
    }

    public static String generateUrlStr(String zkQuorum, String principal, String keytab) {
        StringBuilder sBuilder = new StringBuilder("jdbc:hive2://").append(zkQuorum).append("/;")
                .append("serviceDiscoveryMode=zooKeeper;").append("zooKeeperNamespace=hiveserver2;");
        if (StringUtils.isNotBlank(principal)) {
            sBuilder.append("sasl.qop=auth-conf;").append("auth=KERBEROS;")
                    .append("principal=hive/hadoop.hadoop.com@HADOOP.COM;").append("user.principal=").append(principal)
                    .append(";").append("user.keytab=").append(keytab);
        }
        return sBuilder.toString();
    }

    private String generateUrlStr() {
        return generateUrlStr(zkQuorum, principal, keytab);
    }

    /**
     * Waits 100 ms; an interrupt is only logged and the caller's loop goes on.
     */
    private void operateDelay() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            LOG.warn("Catch an exception", e);
        }
    }

    /**
     * Needs hqlFile, which is set by cmdLineParse.
     */
    public void executor() {

        executorFile(new File(hqlFile));
    }

    /**
     * Closes any open connection first, so repeated calls replace it instead of keeping two open,
     * then rereads the connection settings from ToolsConfiguration.
     */
    public synchronized void initialize() {
        if (executor != null) {
            destroy();
        }

        zkQuorum = toolsConfig.getZkQuorum();
        principal = toolsConfig.getPrincipal();
        keytab = toolsConfig.getKeytab();

        executor = new GenericJdbcExecutor(DEFAULT_JDBC_DRIVER, generateUrlStr(), "", "");
    }

    /**
     * Works like initialize(), but takes the settings from the caller; connectIP is placed in the
     * URL as the ZooKeeper quorum.
     */
    public synchronized void initialize(String connectIP, String principal, String keytab) {
        if (executor != null) {
            destroy();
        }

        zkQuorum = connectIP;
        this.principal = principal;
        this.keytab = keytab;

        executor = new GenericJdbcExecutor(DEFAULT_JDBC_DRIVER, generateUrlStr(), "", "");
    }

    public void destroy() {
        // Resetting the field makes later execute calls warn and return until initialize runs
        // again.
        IOUtils.closeStream(executor);
        executor = null;
    }

    public void executorFile(File hqlFile) {
        if (executor == null) {
            LOG.warn("Executor doesn't init");
            return;
        }

        if (!hqlFile.exists()) {
            LOG.warn("Hql[{}] not exist", hqlFile);
            return;
        }

        List<String> hqlList = HQLFileParser(hqlFile);
        // Statements run in file order with a 100 ms pause after each; blank pieces, such as the
        // text after the last ';', are skipped.
        for (String hql : hqlList) {

            if (StringUtils.isBlank(hql)) {
                continue;
            }

            LOG.debug("Execute hql: [{}]", hql);

            executor.executeUpdate(hql);

            operateDelay();
        }

    }

    public void executor(String hql) {
        if (executor == null) {
            LOG.warn("Executor doesn't init");
            return;
        }
        if (StringUtils.isNotBlank(hql)) {
            LOG.debug("Execute hql: [{}]", hql);
            executor.executeUpdate(hql);
        }
    }

    /**
     * Asks GenericJdbcExecutor to add the query's columns to the caller's list; a blank query
     * leaves the list unchanged.
     */
    public void getColumns(String query, List<ColumnInfo> columnList) {
        if (executor == null) {
            LOG.warn("Executor doesn't init");
            return;
        }
        if (StringUtils.isNotBlank(query)) {
            LOG.debug("Execute hql: [{}]", query);
            executor.getQueryColumns(query, columnList);
        }
    }

    private void showHelp() {
        paramParser.showHelp();
    }

    /**
     * Returns a new instance on each call, so every caller has its own connection state.
     */
    public static HQLExecutor getInstance() {
        return new HQLExecutor();
    }

    public static void main(String[] args) {
        try {
            if (hqlExecutor.cmdLineParse(args)) {
                hqlExecutor.showHelp();
                System.exit(0);
            }
        } catch (Exception e) {
            LOG.error("Parser param error: {}", e.getMessage());
            hqlExecutor.showHelp();
            System.exit(1);
        }

        try {
            hqlExecutor.initialize();
            hqlExecutor.executor();
        } catch (Exception e) {
            LOG.error("Catch an exception ", e.getMessage());
            System.exit(1);
        }

        System.exit(0);
    }
}
