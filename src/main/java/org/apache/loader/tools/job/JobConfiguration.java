/*
 * Singleton that defines the job tool's command-line options and turns either the command line or
 * an XML work config file into job settings. readCmdLine checks the arguments and maps the action
 * to a simple parse (delete) or a detailed parse (create/update). The simple parse fills only
 * jobName, jobType and connType. The detailed parse also builds a DJob with queue, priority,
 * connection name, storage type, trans text and key/value properties. Results live in fields of
 * the one shared instance, so callers read getDJob, getJobName and getToolAction after readCmdLine
 * has run.
 */
package org.apache.loader.tools.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.io.IOUtils;
import org.apache.loader.tools.configuration.LoadCommonError;
import org.apache.loader.tools.connection.DConnection;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.loader.tools.utils.ParametersParser;
import org.apache.sqoop.common.SqoopException;
import org.apache.sqoop.model.MJob;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobConfiguration {

  private static final Logger LOG = LoggerFactory
      .getLogger(JobConfiguration.class);

  public static final String WORK_JOB_CONFIG_OPT = "w";
  public static final String LONG_WORK_JOB_CONFIG_OPT = "work";

  /**
   * Short-only option; with the '=' separator set in addJobArgs, each -Pkey=value becomes one
   * entry of the Properties read by getDetailParams(CommandLine).
   */
  public static final String WORK_KEY_WORDS_OPT = "P";

  /**
    the name parmaters of job
   */
  public static final String JOB_NAME_OPT = "n";
  public static final String LONG_JOB_NAME_OPT = "name";

  /**
    the type of job
   */
  public static final String JOB_TYPE_OPT = "t";
  public static final String LONG_JOB_TYPE_OPT = "type";

  public static final String CONNECTION_TYPE_OPT = "ct";
  public static final String LONG_CONNECTION_TYPE_OPT = "connectionType";

  public static final String CONNECTION_NAME_OPT = "cn";
  public static final String LONG_CONNECTION_NAME_OPT = "connectionName";

  /**
    the action of current tool. create/update/delete
   */
  public static final String TOOL_ACTION_OPT = "a";
  public static final String LONG_TOOL_ACTION_OPT = "action";

  public static final String LONG_JOB_QUEUE_OPT = "queue";

  /**
    job priority level
   */
  public static final String LONG_JOB_PRIORITY_OPT = "priority";

  public static final String LONG_JOB_TRANS_OPT = "trans";

  public static final String STORAGE_TYPE_OPT = "s";
  public static final String LONG_STORAGE_TYPE_OPT = "storageType";

  /**
   * Element names in the work config file: the root holds sqoop.job, which holds data.source,
   * hadoop.source and an optional sqoop.job.trans.file text element.
   */
  public static final String SQOOP_JOB_KEY = "sqoop.job";
  public static final String SQOOP_DATA_SOURCE_KEY = "data.source";
  public static final String SQOOP_HADOOP_SOURCE_KEY = "hadoop.source";

  public static final String SQOOP_JOB_TRANS_KEY = "sqoop.job.trans.file";

  /**
   * Parsed with valueOf, so the -a value must match these lowercase names exactly; any other text
   * throws IllegalArgumentException.
   */
  enum TOOL_ACTION {
    create, update, delete
  }

  /**
   * Created eagerly when the class loads; every readCmdLine call overwrites the fields of this one
   * instance instead of producing a new result object.
   */
  private static final JobConfiguration configuration = new JobConfiguration();

  /**
   * Filled once by the constructor; getOptions hands out this same list, so changes made by a
   * caller alter the shared option set.
   */
  private LinkedList<Option> optionList = new LinkedList<Option>();

  /**
   * Stays null until a create or update action is parsed; a delete or help-only call leaves it
   * unchanged.
   */
  private DJob dJob = null;
  private TOOL_ACTION toolAction = null;
  private String jobName = null;
  private String jobType = null;
  private String connType = null;

  private JobConfiguration() {
    addJobArgs();
  }

  /**
   * Options built with a null short name (queue, priority, trans, storageType) can only be given
   * and looked up by their long names. The action help text joins the enum values, giving
   * "create/update/delete".
   */
  private void addJobArgs() {
    optionList.add(new Option(TOOL_ACTION_OPT, LONG_TOOL_ACTION_OPT, true,
        "The tool's action. ARG: " + StringUtils.join(TOOL_ACTION.values(), "/")));
    optionList.add(new Option(JOB_NAME_OPT, LONG_JOB_NAME_OPT, true,
        "The job name"));
    optionList.add(new Option(null, LONG_JOB_QUEUE_OPT, true,
        "The job run queue. Default value: 'default'"));
    optionList.add(new Option(null, LONG_JOB_PRIORITY_OPT, true,
        "The job run priority. Default value: 'NORMAL'"));
    optionList.add(new Option(null, LONG_JOB_TRANS_OPT, true,
        "The job trans file. Default use an empty trans file"));
    optionList.add(new Option(CONNECTION_NAME_OPT, LONG_CONNECTION_NAME_OPT,
        true, "The connection name"));
    optionList.add(new Option(null, LONG_STORAGE_TYPE_OPT,
        true, "The storage type"));
    optionList.add(
        new Option(
            CONNECTION_TYPE_OPT,
            LONG_CONNECTION_TYPE_OPT,
            true,
            "The connection type, only use for show help. "
                + "Current supported connection types are: "
                + StringUtils.join(DConnection.getSupportType(),
                    "/")));
    optionList.add(new Option(JOB_TYPE_OPT, LONG_JOB_TYPE_OPT, true,
        "The job type. Current supported job types are: "
            + StringUtils.join(MJob.Type.values(), "/")));
    optionList
        .add(new Option(WORK_JOB_CONFIG_OPT, LONG_WORK_JOB_CONFIG_OPT, true,
            "The tool's config file for this time the tool's work configuration."));
    // setArgs(2) with '=' splits -Pparam1=value1 into the pair param1 and value1; repeating -P
    // adds more pairs.
    Option opt = new Option(WORK_KEY_WORDS_OPT, true,
        "The tool's work configuration keywords like -Pparam1=value1 ... \n"
            + "Type help with job type and connection type can show supported keywords' parameters");
    opt.setValueSeparator('=');
    opt.setArgs(2);
    optionList.add(opt);
  }

  /**
   * The action is always required. Without a work file, name, job type and connection type must
   * all be present; with a work file only the action is checked here, and missing XML elements are
   * caught later by getElement.
   */
  private void jobArgsCheck(CommandLine commandLine) {
    if (!ParametersParser.necessaryArgs(commandLine,
        JobConfiguration.TOOL_ACTION_OPT)) {
      LOG.info("{} does not set",
          JobConfiguration.LONG_TOOL_ACTION_OPT);
      throw new SqoopException(LoadSqoopError.OPTIONS_INVALID);
    }
    if (!commandLine.hasOption(JobConfiguration.WORK_JOB_CONFIG_OPT)) {
      String[] optArray = { JobConfiguration.JOB_NAME_OPT,
          JobConfiguration.JOB_TYPE_OPT,
          JobConfiguration.CONNECTION_TYPE_OPT };
      if (!ParametersParser.argsMustSetAll(commandLine, optArray)) {
        String invalidMsg = StringUtils.join(optArray, "/")
            + " must be set together.";
        ParametersParser.setInvalidMsg(invalidMsg);
        throw new SqoopException(LoadSqoopError.OPTIONS_INVALID, invalidMsg);
      }
    }
  }

  /**
   * A null or blank path yields "", which is also what an absent sqoop.job.trans.file element
   * produces. Otherwise the whole file is returned unparsed as one string, read in 2048-char
   * chunks. Any read error is rethrown as LoadException READ_TRANS_FAILURE.
   */
  private String getTransJSon(String transFile) {
    if (StringUtils.isBlank(transFile)) {
      return "";
    }

    LOG.info("Trans file: {}", transFile);
    // read file and output it as a json string
    StringBuilder sb = new StringBuilder();
    Reader ins = null;

    try {
      // Decoded with the platform default charset as one stream, so no character is split.
      ins = new InputStreamReader(new BufferedInputStream(new FileInputStream(transFile)));
      char[] buffer = new char[2048];
      int len = -1;
      while ((len = ins.read(buffer)) != -1) {
        sb.append(buffer, 0, len);
      }
    } catch (Exception e) {
      throw new LoadException(LoadSqoopError.READ_TRANS_FAILURE, "Trans file: "
          + transFile, e);
    } finally {
      IOUtils.closeStream(ins);
    }
    return sb.toString();
  }

  /**
   * Used for delete: reads name and type from sqoop.job attributes and connectionType from
   * data.source, and builds no DJob. A missing attribute leaves the field null, while a missing
   * element throws.
   */
  private void getSimpleParams(Element rootElement) {
    LOG.debug("Step1: start to parse the sqoop job info by {}",
        SQOOP_JOB_KEY);
    Element confElement = getElement(rootElement, SQOOP_JOB_KEY);
    jobName = confElement.attributeValue(LONG_JOB_NAME_OPT);
    jobType = confElement.attributeValue(LONG_JOB_TYPE_OPT);

    LOG.debug("Step2: start to parse the sqoop job info by {}",
        SQOOP_DATA_SOURCE_KEY);
    Element dsElement = getElement(confElement, SQOOP_DATA_SOURCE_KEY);
    connType = dsElement.attributeValue(LONG_CONNECTION_TYPE_OPT);
  }

  /**
   * Children of data.source and hadoop.source go into one Properties, keyed by element name with
   * trimmed text. hadoop.source is read second, so on a shared name its value wins. For example, a
   * table child of "a" under data.source and "b" under hadoop.source gives table=b.
   */
  private void getDetailParams(Element rootElement) {
    LOG.debug("Step1: start to parse the sqoop job info by {}",
        SQOOP_JOB_KEY);
    Element confElement = getElement(rootElement, SQOOP_JOB_KEY);
    jobName = confElement.attributeValue(LONG_JOB_NAME_OPT);
    jobType = confElement.attributeValue(LONG_JOB_TYPE_OPT);
    String jobQueue = confElement.attributeValue(LONG_JOB_QUEUE_OPT);
    String jobPriority = confElement.attributeValue(LONG_JOB_PRIORITY_OPT);

    LOG.debug("Step2: start to parse the sqoop job info by {}",
        SQOOP_DATA_SOURCE_KEY);
    Element dsElement = getElement(confElement, SQOOP_DATA_SOURCE_KEY);
    connType = dsElement.attributeValue(LONG_CONNECTION_TYPE_OPT);
    String connName = dsElement.attributeValue(LONG_CONNECTION_NAME_OPT);
    Properties properties = new Properties();
    @SuppressWarnings("unchecked") List<Element> elements = dsElement.elements();
    for (Element element : elements) {
      properties.put(element.getName(), element.getTextTrim());
    }

    LOG.debug("Step3: start to parse the sqoop job info by {}",
        SQOOP_HADOOP_SOURCE_KEY);
    Element hsElement = getElement(confElement, SQOOP_HADOOP_SOURCE_KEY);
    // Unlike the command-line path, the storage type is passed to DJob even when the attribute is
    // absent.
    String storage = hsElement.attributeValue(LONG_STORAGE_TYPE_OPT);
    @SuppressWarnings("unchecked") List<Element> elementArray = hsElement
        .elements();
    for (@SuppressWarnings("rawtypes") Element element : elementArray) {
      properties.put(element.getName(), element.getTextTrim());
    }

    LOG.debug("Step4: start to parse the sqoop job info by {}",
        SQOOP_JOB_TRANS_KEY);
    String trans = getTransJSon(confElement.elementText(SQOOP_JOB_TRANS_KEY));

    LOG.debug("Job[{}] properties:{}", jobName, properties);
    dJob = new DJob(jobName, jobType, connType, jobQueue, jobPriority);
    dJob.setConnectionName(connName);
    dJob.setStorageType(storage);
    dJob.setTrans(trans);
    dJob.saveValue(properties);
  }

  /**
   * Looks only at the first direct child with this name; when none exists the element name is
   * logged and thrown as LoadException INPUT_NULL_ELEMENT.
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
   * Any failure, including the LoadException raised by getElement, is logged and wrapped again in
   * a new LoadException. The stream is closed in finally whether parsing succeeds or not.
   */
  private void initConfigByFile(String configFile, boolean isSimple) {
    InputStream ins = null;
    try {
      LOG.debug("start to parse the job config file[{}]", configFile);
      ins = new BufferedInputStream(new FileInputStream(configFile));
      SAXReader reader = new SAXReader();
      // do not resolve external entities or DTDs from the config file
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = reader.read(ins);
      Element root = doc.getRootElement();
      if (isSimple) {
        getSimpleParams(root);
      } else {
        getDetailParams(root);
      }
      LOG.debug("Success to parse the job config file[{}]", configFile);
    } catch (Exception e) {
      LOG.error("Catch an exception when parsing the " + configFile, e);
      throw new LoadException(e);
    } finally {
      IOUtils.closeStream(ins);
    }
  }

  private void getSimpleParams(CommandLine commandLine) {
    jobName = commandLine.getOptionValue(JOB_NAME_OPT);
    jobType = commandLine.getOptionValue(JOB_TYPE_OPT);
    connType = commandLine.getOptionValue(CONNECTION_TYPE_OPT);
  }

  /**
   * Queue, priority, storage and trans have no short names, so they are read by long name.
   * commons-cli also resolves connectionName this way even when -cn was used. For example,
   * -Ptable=a -Pcolumns=x gives properties {table=a, columns=x}.
   */
  private void getDetailParams(CommandLine commandLine) {
    jobName = commandLine.getOptionValue(JOB_NAME_OPT);
    jobType = commandLine.getOptionValue(JOB_TYPE_OPT);
    connType = commandLine.getOptionValue(CONNECTION_TYPE_OPT);
    String jobQueue = commandLine.getOptionValue(LONG_JOB_QUEUE_OPT);
    String jobPriority = commandLine.getOptionValue(LONG_JOB_PRIORITY_OPT);
    String connName = commandLine.getOptionValue(LONG_CONNECTION_NAME_OPT);
    String storage = commandLine.getOptionValue(LONG_STORAGE_TYPE_OPT);
    String trans = getTransJSon(commandLine
        .getOptionValue(LONG_JOB_TRANS_OPT));
    Properties properties = commandLine.getOptionProperties(WORK_KEY_WORDS_OPT);

    dJob = new DJob(jobName, jobType, connType, jobQueue, jobPriority);
    dJob.setConnectionName(connName);
    // An empty or missing storage type is skipped, so DJob keeps whatever value it starts with.
    if(!StringUtils.isEmpty(storage)) {
      dJob.setStorageType(storage);
    }
    dJob.setTrans(trans);
    dJob.saveValue(properties);
  }

  private void initConfigByCmd(CommandLine commandLine, boolean isSimple) {
    if (isSimple) {
      getSimpleParams(commandLine);
    } else {
      getDetailParams(commandLine);
    }
  }

  public static JobConfiguration getInstance() {
    return configuration;
  }

  /**
   * With onlyHelp true nothing is parsed and all fields keep earlier values. jobArgsCheck runs
   * first, so the action is known to be set before valueOf. Create and update select the detailed
   * parse; delete falls to default and stays simple.
   */
  public void readCmdLine(CommandLine commandLine, boolean onlyHelp) {
    if (!onlyHelp) {
      boolean isSimple = true;

      jobArgsCheck(commandLine);

      String strAction = commandLine
          .getOptionValue(JobConfiguration.TOOL_ACTION_OPT);
      toolAction = TOOL_ACTION.valueOf(strAction);
      switch (toolAction) {
      case create:
      case update:
        isSimple = false;
        break;

      default:
        break;
      }

      // a work config file takes precedence over the command-line arguments
      if (commandLine.hasOption(JobConfiguration.WORK_JOB_CONFIG_OPT)) {
        initConfigByFile(
            commandLine.getOptionValue(JobConfiguration.WORK_JOB_CONFIG_OPT),
            isSimple);
      } else {
        initConfigByCmd(commandLine, isSimple);
      }
    }
  }

  /**
   * Null until a create or update has been parsed; after a later delete it still returns the
   * previously built job.
   */
  public DJob getDJob() {
    return dJob;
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
}
