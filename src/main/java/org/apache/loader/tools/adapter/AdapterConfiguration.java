/*
 * Builds one shared set of command-line options for the adapter tool and, after parsing, holds the
 * work config file and output directory taken from them. Callers register the options from
 * getOptions with their parser, then call readCmdLine on the instance from getInstance, and only
 * after that read getWorkFile or getOutputPath.
 */
package org.apache.loader.tools.adapter;

import java.io.File;
import java.util.LinkedList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.lang.StringUtils;

/**
 * Storage the Loader-Adapter tool config
 * 
 * 
 */
public class AdapterConfiguration {

    /**
     * Configuration parameters
     */
    public static final String SQOOP_JOB_CONFIG = "sqoop-job.xml";
    public static final String SQOOP_TRANS_CONFIG = "sqoop-trans.json";
    public static final String HIVE_ORC_SQL_CONFIG = "csv-to-orc.hql";

    public static final String WORK_JOB_CONFIG_OPT = "w";
    public static final String LONG_WORK_JOB_CONFIG_OPT = "work";

    /**
     * The sqoop job config file's output path: default is current work config
     * path
     */
    public static final String OUTPUT_CONFIG_PATH_OPT = "o";
    public static final String LONG_OUTPUT_CONFIG_PATH_OPT = "output";

    /**
     * Created eagerly when the class loads, so the option list exists before any caller asks for
     * it; every getInstance call returns this same object.
     */
    private static final AdapterConfiguration configuration = new AdapterConfiguration();

    /**
     * Both options take a value; getOptions hands out this list itself, so any change a caller
     * makes is seen by every other user of the instance.
     */
    private LinkedList<Option> optionList = new LinkedList<Option>();

    private AdapterConfiguration() {
        optionList.add(new Option(WORK_JOB_CONFIG_OPT, LONG_WORK_JOB_CONFIG_OPT, true,
                "The tool's config file for this time the tool's "
                        + "work configuration. Template file is tools-path/tools-config/db-to-orc-template.xml"));
        optionList
                .add(new Option(
                        OUTPUT_CONFIG_PATH_OPT,
                        LONG_OUTPUT_CONFIG_PATH_OPT,
                        true,
                        "Config file output path, the adapter will generate the config file(" + SQOOP_JOB_CONFIG
                                + ") for sqoop job and format change HQL(" + HIVE_ORC_SQL_CONFIG
                                + ", temporary). \nDefault value: work-config-path/"));
    }

    /**
     * Because change config in parameter, more easier access to the target
     * config
     */
    private String workFile;
    private String outputPath;

    /**
     * Read config from command line
     * 
     * @param commandLine
     * @param onlyHelp
     */
    public void readCmdLine(CommandLine commandLine, boolean onlyHelp) {
        workFile = commandLine.getOptionValue(WORK_JOB_CONFIG_OPT);

        outputPath = commandLine.getOptionValue(OUTPUT_CONFIG_PATH_OPT);
        // A missing or blank output option falls back to the folder holding the work file: with -w
        // conf/job.xml run from /opt/tool, outputPath becomes /opt/tool/conf. If the work option
        // is missing too, new File(null) throws NullPointerException.
        if (StringUtils.isBlank(outputPath)) {
            outputPath = new File(workFile).getAbsoluteFile().getParent();
        }
    }

    public LinkedList<Option> getOptions() {
        return optionList;
    }

    public static AdapterConfiguration getInstance() {
        return configuration;
    }

    public String getWorkFile() {
        return workFile;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
