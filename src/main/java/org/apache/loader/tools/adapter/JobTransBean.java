/*
 * Builds a JSON description of a data transformation made of named steps and the hops that connect
 * them. The root object holds a "hops" array and a "steps" array. setInputStep and setOutputStep
 * create step instances through stepMap, append their extracted form to the steps array and fill
 * one shared hop from input to output, while addStep appends further steps chained to one another.
 * Fields reach the input and output steps through addInputField and addOutputField, so the
 * matching set call must come first. FieldType maps JDBC type codes to field codes, and the field
 * object classes carry per-field data handed to steps.
 */
package org.apache.loader.tools.adapter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.adapter.step.ConcatFields;
import org.apache.loader.tools.adapter.step.FileOutputBean;
import org.apache.loader.tools.adapter.step.StepTransBean;
import org.apache.loader.tools.adapter.step.StringCutBean;
import org.apache.loader.tools.adapter.step.TableInputBean;
import org.apache.loader.tools.utils.LoadException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobTransBean {

  private static final Logger LOG = LoggerFactory.getLogger(JobTransBean.class);
  private static final String HOPS_KEY = "hops";
  private final static String DEF_INPUT_NAME = "input";
  private final static String DEF_OUTPUT_NAME = "output";
  private static final String STEPS_KEY = "steps";
  /**
   * Steps added through addStep, in order; the last two decide each new hop. The input and output
   * steps are held apart in input and output, not here.
   */
  private final List<StepTransBean> stepList = new LinkedList<StepTransBean>();
  /**
   * The single hop from the input step to the output step: setInputStep fills "from", and
   * setOutputStep fills "to" and lists it in jHopsList once, so later calls change the entry
   * already listed.
   */
  private final JSONObject jHops = new JSONObject();
  private final JSONArray jHopsList = new JSONArray();
  private final JSONArray jSteps = new JSONArray();
  /**
   * The constructor stores references to jHopsList and jSteps in this root, so anything added to
   * them later shows up in toString and toJSONString.
   */
  private final JSONObject jTrans = new JSONObject();
  private StepTransBean<Object> input;
  private StepTransBean<Object> output;

  public enum StepType {

    TABLE_INPUT("Table Input"), FILE_OUTPUT("File Output"), STRING_CUT("String Cut"), CONCAT_FIELDS(
        "Concat Fields");

    private final String name;

    StepType(String name) {
      this.name = name;
    }


    /**
     * Matches the display name ignoring case, so "table input" gives TABLE_INPUT, but the constant
     * name "TABLE_INPUT" does not match and throws LoadException with UNSUPPORT_STEP.
     */
    public static StepType valueOfName(String name) {
      for (StepType type : StepType.values()) {
        if (type.name.equalsIgnoreCase(name)) {
          return type;
        }
      }
      throw new LoadException(LoaderAdapterError.UNSUPPORT_STEP, "StepType: " + name);
    }
  }

  /**
   * Each constant lists the JDBC type codes it accepts; the first one listed is what getSqlType
   * returns.
   */
  public enum FieldType {
    FT_SMALLINT("SMALLINT", Types.SMALLINT),
    FT_INTEGER("INTEGER", Types.INTEGER),
    FT_BIGINT("BIGINT", Types.BIGINT),
    FT_FLOAT("FLOAT", Types.FLOAT, Types.REAL),
    FT_DOUBLE("DOUBLE", Types.DOUBLE),
    FT_DECIMAL("DECIMAL", Types.DECIMAL, Types.NUMERIC),
    FT_DATE("DATE", Types.DATE),
    FT_TIME("TIME", Types.TIME),
    FT_TIMESTAMP("TIMESTAMP", Types.TIMESTAMP),
    // SQL CHAR is mapped to FT_VARCHAR; this placeholder value never matches a JDBC type
    FT_CHAR("CHAR", Integer.MAX_VALUE),
    FT_VARCHAR("VARCHAR", Types.VARCHAR, Types.CHAR, Types.NCHAR, Types.NVARCHAR),
    /**
     * Shares the code "VARCHAR" with FT_VARCHAR, so getCode does not tell the two apart.
     */
    FT_LONGVARCHAR("VARCHAR", Types.LONGVARCHAR, Types.LONGNVARCHAR),
    FT_BOOLEAN("BOOLEAN", Types.BOOLEAN),
    FT_BINARY("BINARY", Types.BINARY),
    FT_VARBINARY("VARBINARY", Types.VARBINARY),
    /**
     * Empty code; valueOf reaches it only for Types.REF.
     */
    FT_UNKNOWN("", Types.REF);

    private final String code;
    private final ArrayList<Integer> sqlTypes = new ArrayList<Integer>();

    FieldType(String code, Integer sqlType) {
      this.code = code;
      this.sqlTypes.add(sqlType);
    }

    FieldType(String code, Integer... sqlTypes) {
      this.code = code;
      for (Integer sqlType : sqlTypes) {
        this.sqlTypes.add(sqlType);
      }
    }

    /**
     * Keeps the given length only for FT_CHAR and FT_BINARY; every other type gets -1. For example
     * FT_CHAR with 100 stays 100, while FT_INTEGER with 100 becomes -1.
     */
    private int getDataLength(int length) {
      switch (this) {
        case FT_CHAR:
        case FT_BINARY:
          return length;
        default:
          return -1;
      }
    }

    /**
     * Overloads the generated valueOf(String). Scans constants in declaration order and returns
     * the first whose list holds the code; an unlisted code such as Types.CLOB throws
     * LoadException with UNSUPPORT_DATA_TYPE.
     */
    public static FieldType valueOf(Integer sqlType) {
      for (FieldType type : FieldType.values()) {
        if (type.sqlTypes.contains(sqlType)) {
          return type;
        }
      }
      throw new LoadException(LoaderAdapterError.UNSUPPORT_DATA_TYPE, "Type: " + sqlType);
    }

    public String getCode() {
      return code;
    }

    /**
     * Returns the first listed code, e.g. Types.FLOAT for FT_FLOAT even though Types.REAL also
     * maps to it.
     */
    public Integer getSqlType() {
      return sqlTypes.get(0);
    }
  }


  /**
   * Field data passed to a step's addField; constructors that leave out position, type or length
   * use -1, FT_VARCHAR and -1.
   */
  public static class BaseFieldObject {
    public final String fieldName;
    public final int position;
    public final FieldType fieldType;
    public final int length;

    public BaseFieldObject(String fieldName) {
      this(fieldName, -1, FieldType.FT_VARCHAR, -1);
    }

    public BaseFieldObject(String fieldName, int position) {
      this(fieldName, position, FieldType.FT_VARCHAR, -1);
    }

    public BaseFieldObject(String fieldName, int position, int sqlType) {
      this(fieldName, position, sqlType, -1);
    }

    /**
     * Resolves the JDBC code through FieldType.valueOf, so an unsupported code throws
     * LoadException here.
     */
    public BaseFieldObject(String fieldName, int position, int sqlType, int length) {
      this(fieldName, position, FieldType.valueOf(sqlType), length);
    }

    public BaseFieldObject(String fieldName, int position, FieldType fieldType) {
      this(fieldName, position, fieldType, -1);
    }

    BaseFieldObject(String fieldName, int position, FieldType fieldType, int length) {
      String tmpField = fieldName;
      // Non-blank names are upper-cased, so "in_si" is stored as "IN_SI"; null or blank names are
      // kept unchanged.
      if (StringUtils.isNotBlank(fieldName)) {
        tmpField = fieldName.toUpperCase();
      }
      this.fieldName = tmpField;
      this.position = position;
      this.fieldType = fieldType;
      // Goes through getDataLength, so the stored length is -1 unless the type is FT_CHAR or
      // FT_BINARY.
      this.length = fieldType.getDataLength(length);
    }
  }

  /**
   * Output field cut from inField between start and end, typed FT_VARCHAR with position -1 by the
   * one-argument base constructor; inField is not upper-cased, unlike the output name.
   */
  public static class StringCutFieldObject extends BaseFieldObject {
    public final String inField;
    public final int start;
    public final int end;

    public StringCutFieldObject(String outField, String inField, int start, int end) {
      super(outField);
      this.inField = inField;
      this.start = start;
      this.end = end;
    }
  }

  /**
   * Output field built from the fields named in inList; the list reference is stored as given.
   */
  public static class ConcatFieldObject extends BaseFieldObject {
    public final List<String> inList;

    public ConcatFieldObject(String field, List<String> list) {
      super(field);
      this.inList = list;
    }
  }

  /**
   * Maps each StepType to the step class created by reflection; all four constants have an entry.
   */
  private static final Map<StepType, Class<? extends StepTransBean>> stepMap =
      new HashMap<StepType, Class<? extends StepTransBean>>();

  static {
    stepMap.put(StepType.TABLE_INPUT, TableInputBean.class);
    stepMap.put(StepType.STRING_CUT, StringCutBean.class);
    stepMap.put(StepType.CONCAT_FIELDS, ConcatFields.class);
    stepMap.put(StepType.FILE_OUTPUT, FileOutputBean.class);
  }

  public JobTransBean() {
    this.jTrans.put(HOPS_KEY, this.jHopsList);
    this.jTrans.put(STEPS_KEY, this.jSteps);
  }

  /**
   * Creates both steps under the default names "input" and "output", which also completes the
   * input-to-output hop.
   */
  public JobTransBean(StepType input, StepType output) {
    this();
    setInputStep(DEF_INPUT_NAME, input);
    setOutputStep(DEF_OUTPUT_NAME, output);
  }

  public void setInputStep(StepType stepType) {
    setInputStep(DEF_INPUT_NAME, stepType);
  }

  public void setOutputStep(StepType stepType) {
    setOutputStep(DEF_OUTPUT_NAME, stepType);
  }

  /**
   * Each added step after the first gets a hop from the step added just before it. For example, a
   * third call links the second step to the third. Steps set through setInputStep or setOutputStep
   * are not in stepList, so no hop of this method links to them; they are joined by a hop of their
   * own.
   */
  public void addStep(StepTransBean step) {
    stepList.add(step);
    jSteps.add(step.extract());
    int stepNum = stepList.size();
    if (stepNum > 1) {
      // A new hop for each chained pair, separate from the field jHops that joins input and
      // output.
      JSONObject jHops = new JSONObject();
      StepTransBean stepFrom = stepList.get(stepNum - 2);
      jHops.put("from", stepFrom.getStepName());
      jHops.put("to", step.getStepName());
      jHopsList.add(jHops);
    }
  }

  /**
   * Creates a named step without adding it anywhere; the caller passes it to addStep. A null
   * stepType makes stepMap.get return null, and the exception from newInstance is wrapped in
   * LoadException.
   */
  public static StepTransBean generateStep(String stepName, StepType stepType) {
    StepTransBean step;
    try {
      step = stepMap.get(stepType).newInstance();
    } catch (Exception e) {
      throw new LoadException(LoaderAdapterError.UNSUPPORT_STEP, "Input StepType: " + stepType, e);
    }
    step.setStepName(stepName);
    return step;
  }

  /**
   * Each call creates a new input step and appends another entry to jSteps; "from" is updated in
   * place, including in jHopsList if setOutputStep ran first.
   */
  public void setInputStep(String stepName, StepType stepType) {
    try {
      this.input = stepMap.get(stepType).newInstance();
    } catch (Exception e) {
      throw new LoadException(LoaderAdapterError.UNSUPPORT_STEP, "Input StepType: " + stepType, e);
    }
    this.input.setStepName(stepName);
    this.jHops.put("from", stepName);
    this.jSteps.add(this.input.extract());
  }

  public void setOutputStep(String stepName, StepType stepType) {

    try {
      this.output = stepMap.get(stepType).newInstance();
    } catch (Exception e) {
      throw new LoadException(LoaderAdapterError.UNSUPPORT_STEP, "Output StepType: " + stepType, e);
    }
    this.output.setStepName(stepName);
    this.jHops.put("to", stepName);
    // contains compares by content, so the hop is listed once even if setOutputStep runs again;
    // being the same object, the listed hop still takes the new "to" name.
    if (!this.jHopsList.contains(this.jHops)) {
      this.jHopsList.add(this.jHops);
    }
    this.jSteps.add(this.output.extract());
  }

  /**
   * Requires setInputStep to have run; otherwise input is null and this throws
   * NullPointerException.
   */
  public void addInputField(Object field) {
    this.input.addField(field);
  }

  /**
   * Requires setOutputStep to have run, for the same reason.
   */
  public void addOutputField(Object field) {
    this.output.addField(field);
  }

  @Override
  public String toString() {
    return jTrans.toString();
  }

  public String toJSONString() {
    return jTrans.toJSONString();
  }

  /**
   * Builds a sample table-to-file transformation with seven fields on each side; only the CHAR
   * fields keep their length 100, the rest store -1.
   */
  public static void main(String[] args) {
    JobTransBean trans = new JobTransBean();
    trans.setInputStep(StepType.TABLE_INPUT);
    trans.setOutputStep(StepType.FILE_OUTPUT);
    trans.addInputField(new BaseFieldObject("IN_SI", 1, FieldType.FT_SMALLINT));
    trans.addInputField(new BaseFieldObject("IN_I", 2, FieldType.FT_INTEGER));
    trans.addInputField(new BaseFieldObject("IN_BI", 3, FieldType.FT_BIGINT));
    trans.addInputField(new BaseFieldObject("IN_DE", 4, FieldType.FT_DECIMAL));
    trans.addInputField(new BaseFieldObject("IN_FL", 5, FieldType.FT_FLOAT));
    trans.addInputField(new BaseFieldObject("IN_DO", 6, FieldType.FT_DOUBLE));
    trans.addInputField(new BaseFieldObject("IN_C", 7, FieldType.FT_CHAR, 100));
    trans.addOutputField(new BaseFieldObject("IN_SI", 1));
    trans.addOutputField(new BaseFieldObject("IN_I", 2));
    trans.addOutputField(new BaseFieldObject("IN_BI", 3));
    trans.addOutputField(new BaseFieldObject("IN_DE", 4));
    trans.addOutputField(new BaseFieldObject("IN_FL", 5));
    trans.addOutputField(new BaseFieldObject("IN_DO", 6));
    trans.addOutputField(new BaseFieldObject("IN_C", 7, FieldType.FT_CHAR, 100));

    char bf = (char) 0x01;

    StringBuilder sb = new StringBuilder();
    sb.append("asfhewrqe '").append(Character.toString(bf)).append("' asdfasdf");

    // Logs the 0x01 character and its bytes under the platform default charset.
    LOG.info("[{}]  [{}]", Character.toString(bf), Character.toString(bf).getBytes());
  }
}
