/*
 * Turns a work XML into three files that later tools consume: a trans JSON, a job XML and an HQL
 * script. main parses the options first, then execute reads the work file and queries the source
 * table's column list over JDBC. That one column list feeds both buildTrans and buildHql, so the
 * trans fields and the Hive table columns share the same order. buildJob copies the work file's
 * job and points it at the written trans file and at the CSV directory that the HQL's external
 * table reads. The process exits with 0 after help or success, and with 1 after an option error or
 * a run failure.
 */
package org.apache.loader.tools.adapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.io.IOUtils;
import org.apache.loader.tools.adapter.jdbc.ColumnInfo;
import org.apache.loader.tools.adapter.jdbc.GenericJdbcExecutor;
import org.apache.loader.tools.configuration.LoadCommonError;
import org.apache.loader.tools.configuration.LogConfiguration;
import org.apache.loader.tools.connection.impl.JdbcConnection;
import org.apache.loader.tools.job.ImportJob;
import org.apache.loader.tools.job.JobConfiguration;
import org.apache.loader.tools.job.impl.JdbcImportJob;
import org.apache.loader.tools.utils.EncryptTool;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.loader.tools.utils.ParametersParser;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Loader-Adapter tool: turns a work file (tools-config/db-to-orc-template.xml) into the sqoop
 * job config (sqoop-job.xml), its trans (sqoop-trans.json) and the format change HQL
 * (csv-to-orc.hql), reading the source table's columns from the database.
 */
public class LoaderAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(LoaderAdapter.class);

    static {
        // Runs once when the class loads, so every log call made from main writes to
        // loader-adapter.log.
        LogConfiguration.getInstance().initialize("loader-adapter.log");
    }

    private static final String FORMATTER_KEY = "formatter.properties";
    private static final String CSV_OUTPUT_PATH_KEY = "csv.output.path";
    private static final String TEMP_OUTPUT_TABLE_KEY = "temp.output.table";
    private static final String ORC_OUTPUT_TABLE_KEY = "orc.output.table";

    /**
     * main works on this single instance; the parser and configuration it holds are singletons as
     * well.
     */
    private static final LoaderAdapter adapter = new LoaderAdapter();

    private final ParametersParser paramParser = ParametersParser.getInstance();

    private final AdapterConfiguration adapterConfig = AdapterConfiguration.getInstance();

    private boolean cmdLineParse(String[] args) {
        paramParser.addArgOptions(adapterConfig.getOptions());

        // A true result means help was asked for; main then prints the usage and exits with 0,
        // without reading any file.
        if (paramParser.parser(args)) {
            return true;
        }

        CommandLine cmdLine = paramParser.getCommandLine();
        // Without -w there is nothing to adapt, so the run fails here; main prints the message
        // with the usage and exits with 1.
        if (!cmdLine.hasOption(AdapterConfiguration.WORK_JOB_CONFIG_OPT)) {
            throw new LoadException(LoadSqoopError.OPTIONS_INVALID,
                    "-" + AdapterConfiguration.WORK_JOB_CONFIG_OPT + " must be set.");
        }
        adapterConfig.readCmdLine(cmdLine, false);
        return false;
    }

    private Element readWorkFile(String workFile) {
        InputStream ins = null;
        try {
            ins = new BufferedInputStream(new FileInputStream(workFile));
            SAXReader reader = new SAXReader();
            // Turns off external general and parameter entities, so entity references in the work
            // file are not fetched or expanded while it is parsed.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return reader.read(ins).getRootElement();
        } catch (Exception e) {
            throw new LoadException(LoaderAdapterError.CONFIG_PARSER_FAILURE, "Config file: " + workFile, e);
        } finally {
            // Runs whether the parse succeeds or fails; only the root element leaves this method,
            // and the stream is no longer needed once the document is built.
            IOUtils.closeStream(ins);
        }
    }

    private Element getElement(Element parent, String key) {
        Element child = parent.element(key);
        if (child == null) {
            throw new LoadException(LoadCommonError.INPUT_NULL_ELEMENT, key);
        }
        return child;
    }

    /**
     * Reads the columns of the source table with a query that returns no rows.
     */
    private List<ColumnInfo> getColumns(Element connElm, Element dsElm) {
        // When a schema is given the two parts are joined, e.g. schema SALES and table ORDERS give
        // SALES.ORDERS; a blank schema leaves the bare table name.
        String table = dsElm.elementTextTrim(JdbcImportJob.TABLE_NAME_KEY);
        String schema = dsElm.elementTextTrim(JdbcImportJob.SCHEMA_NAME_KEY);
        if (StringUtils.isNotBlank(schema)) {
            table = schema + "." + table;
        }
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        // The password in the work file is stored encrypted and is decrypted here before the JDBC
        // login.
        GenericJdbcExecutor executor = new GenericJdbcExecutor(connElm.elementTextTrim(JdbcConnection.JDBC_DRIVER_KEY),
                connElm.elementTextTrim(JdbcConnection.CONN_STRING_KEY),
                connElm.elementTextTrim(JdbcConnection.USER_NAME_KEY),
                EncryptTool.decrypt(connElm.elementTextTrim(JdbcConnection.PASSWORD_KEY)));
        try {
            // The condition is never true, so the query returns no rows, but its result metadata
            // still fills the column list with names, types and sizes.
            executor.getQueryColumns("SELECT * FROM " + table + " WHERE 1 = 0", columns);
        } finally {
            // Closes the connection even when the query throws, before the error reaches execute.
            executor.close();
        }
        return columns;
    }

    private String buildTrans(List<ColumnInfo> columns) {
        JobTransBean trans = new JobTransBean(JobTransBean.StepType.TABLE_INPUT, JobTransBean.StepType.FILE_OUTPUT);
        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo column = columns.get(i);
            // Positions are 1-based and follow the column order, so the third column, e.g. PRICE,
            // gets position 3. A column type with no mapping makes the field constructor throw,
            // which ends the run before any file is written.
            trans.addInputField(new JobTransBean.BaseFieldObject(column.columnName, i + 1, column.columnType, column.columnSize));
            trans.addOutputField(new JobTransBean.BaseFieldObject(column.columnName, i + 1, column.columnType, column.columnSize));
        }
        return trans.toJSONString();
    }

    private String buildHql(List<ColumnInfo> columns, String csvPath, String tempTable, String orcTable) {
        List<String> columnDefs = new ArrayList<String>();
        for (ColumnInfo column : columns) {
            // Each definition is the column name plus its Hive type string with spaces trimmed,
            // e.g. "PRICE DECIMAL (22, 10)".
            columnDefs.add(column.columnName + " " + column.getSqlTypeString().trim());
        }
        // The first statement declares an external text table over the CSV directory, using the
        // same '\001' field delimiter that the trans file's output step writes. The second
        // statement copies that table's rows into the ORC table.
        return "CREATE EXTERNAL TABLE IF NOT EXISTS " + tempTable + " (" + StringUtils.join(columnDefs, ", ")
                + ") ROW FORMAT DELIMITED FIELDS TERMINATED BY '\\001' STORED AS TEXTFILE LOCATION '" + csvPath + "';\n"
                + "INSERT INTO TABLE " + orcTable + " SELECT * FROM " + tempTable + ";\n";
    }

    /**
     * The work file's sqoop.job, with its trans file and the output directory of its hadoop.source
     * set.
     */
    private Document buildJob(Element root, Element jobElm, File transFile, String csvPath) {
        // A detached copy is used because dom4j will not add an element that already has a parent
        // to a new document, and this also leaves the parsed work file unchanged.
        Element job = jobElm.createCopy();
        setChildText(job, JobConfiguration.SQOOP_JOB_TRANS_KEY, transFile.getAbsolutePath());
        // The hadoop.source child must already exist in the work file's job, or getElement throws.
        // Its output directory is set to, or added as, the CSV path that the HQL reads.
        setChildText(getElement(job, JobConfiguration.SQOOP_HADOOP_SOURCE_KEY), ImportJob.OUTPUT_DIRECTORY_KEY, csvPath);
        Document document = DocumentHelper.createDocument();
        // The new document keeps the work file's root element name, with the adjusted job as its
        // only child.
        document.addElement(root.getName()).add(job);
        return document;
    }

    private void setChildText(Element parent, String key, String text) {
        Element child = parent.element(key);
        if (child == null) {
            child = parent.addElement(key);
        }
        child.setText(text);
    }

    private void writeXml(File file, Document document) throws Exception {
        OutputStream outs = new FileOutputStream(file);
        try {
            XMLWriter writer = new XMLWriter(outs, OutputFormat.createPrettyPrint());
            writer.write(document);
            writer.flush();
        } finally {
            IOUtils.closeStream(outs);
        }
    }

    private void execute() throws Exception {
        Element root = readWorkFile(adapterConfig.getWorkFile());
        Element connElm = getElement(root, "sqoop.connection");
        Element jobElm = getElement(root, JobConfiguration.SQOOP_JOB_KEY);
        Element formatElm = getElement(root, FORMATTER_KEY);
        String csvPath = formatElm.elementTextTrim(CSV_OUTPUT_PATH_KEY);
        // The setting may hold several tables separated by ';', e.g. "tmp_a;tmp_b"; only the
        // first, tmp_a, is used in the HQL.
        String tempTable = StringUtils.split(formatElm.elementTextTrim(TEMP_OUTPUT_TABLE_KEY), ";")[0];

        List<ColumnInfo> columns = getColumns(connElm, getElement(jobElm, JobConfiguration.SQOOP_DATA_SOURCE_KEY));
        LOG.info("Source columns: {}", columns);

        File outputDir = new File(adapterConfig.getOutputPath());
        outputDir.mkdirs();
        File transFile = new File(outputDir, AdapterConfiguration.SQOOP_TRANS_CONFIG);
        // The trans file goes first because the job XML records this file's absolute path.
        FileUtils.writeStringToFile(transFile, buildTrans(columns), StandardCharsets.UTF_8);
        writeXml(new File(outputDir, AdapterConfiguration.SQOOP_JOB_CONFIG), buildJob(root, jobElm, transFile, csvPath));
        FileUtils.writeStringToFile(new File(outputDir, AdapterConfiguration.HIVE_ORC_SQL_CONFIG),
                buildHql(columns, csvPath, tempTable, formatElm.elementTextTrim(ORC_OUTPUT_TABLE_KEY)),
                StandardCharsets.UTF_8);
        LOG.info("Generated the config files in {}", outputDir);
    }

    private void showHelp(String errorMsg) {
        if (errorMsg != null) {
            System.out.println(errorMsg);
        }
        paramParser.showHelp("--help to show this message");
    }

    public static void main(String[] args) {
        try {
            if (adapter.cmdLineParse(args)) {
                adapter.showHelp(null);
                System.exit(0);
            }
        } catch (Exception e) {
            LOG.error("Parser param error", e);
            adapter.showHelp(e.getMessage());
            System.exit(1);
        }

        // Failures from execute land here, for example an unmapped column type. The message is
        // printed to stdout and the process exits with 1.
        try {
            LOG.info("Start to adapt {}", adapter.adapterConfig.getWorkFile());
            adapter.execute();
        } catch (Exception e) {
            LOG.error("Catch an exception ", e);
            System.out.println("Failed to execute current command:\n" + e.getMessage());
            System.exit(1);
        }

        // The process always exits explicitly, so it ends with 0 after a successful run.
        System.exit(0);
    }
}
