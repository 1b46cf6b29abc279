/*
 * Builds a registry of transform step templates from every steps.json on the class path, and turns
 * an ordered list of steps into a JSON description. initialize gathers the resource URLs and then
 * parses each file. A file's basic_types fill a map of named field-attribute arrays, and each
 * entry under steps becomes a TransStep whose attributes are set through
 * MethodReflectTool.saveValue. A step's field attributes are taken from the basic type named after
 * its map-typed attribute. Templates live in a static map, getTransStepByName hands out copies,
 * and generateTransInfo chains steps into hops. initialize must run before any lookup.
 */
package org.apache.loader.tools.step;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.sqoop.common.SqoopException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the transform step metadata from the steps.json configuration file
 * and hands out copies of the step templates.
 */
public class TransStepHandler {

  private static final Logger LOG =
      LoggerFactory.getLogger(TransStepHandler.class);

  private static final String CONF_KEY_BASIC_TYPES = "basic_types";

  private static final String CONF_KEY_STEPS = "steps";

  private static final String CONF_KEY_STEP_NAME = "name";

  private static final String CONF_KEY_CLASS_NAME = "class";

  private static final String CONF_KEY_STEP_TYPE = "type";

  private static final String CONF_KEY_ATTRIBUTES = "attributes";

  /**
   * Merged metadata for every file read: one basic_types array and one steps array, each the
   * concatenation of those arrays across files in URL order.
   */
  private JSONObject stepsMeta;
  /**
   * Metadata keyed by language; initialization only fills the en entry, which points at stepsMeta.
   */
  private Map<String,JSONObject> stepsMetaMap;
  /**
   * Basic type name to its attributes array; a later file with the same name replaces the earlier
   * entry.
   */
  private Map<String,JSONArray> allFieldsMap;

  /**
   * Static, like stepMap, so shared by every instance, including one installed with setInstance.
   */
  private static boolean initialized = false;
  private static TransStepHandler instance = new TransStepHandler();

  private final String STEP_CONFIGURATION_FILE = "steps.json";
  private final String LANGUAGE_EN_KEY = "en";

  /**
   * Step name to template step; a later definition with the same name replaces the earlier one.
   */
  private static Map<String, TransStep> stepMap;


  public static TransStepHandler getInstance(){
    return instance;
  }
  private TransStepHandler() {
  }

  public static void setInstance(TransStepHandler newInstance){
    instance = newInstance;
  }

  /**
   * Initialize Trans manager.
   *
   */
  public synchronized void initialize()  {
    LOG.info("Begin TransManager initialization");

    // Calls after a successful load return here and keep the loaded templates; synchronized keeps
    // two threads from loading at once.
    if (initialized) {
      return;
    }

    stepsMeta = new JSONObject();
    stepsMetaMap = new HashMap<String,JSONObject>();
    stepMap = new HashMap<String, TransStep>();
    allFieldsMap = new HashMap<String, JSONArray>();

    try {
      // Step #0: We must have step list to go forward
      List<URL> stepConfigs = new ArrayList<>();
      readStepConfigurations(stepConfigs,LANGUAGE_EN_KEY);
      parseStepConfigurations(stepConfigs);

    } catch (IOException e) {
      // Failures while locating or reading files abort the load before the flag is set, so a later
      // call tries again.
      throw new SqoopException(TransError.FAIL_TO_INITIALIZE_TRANSFORM_STEPS, e);
    }

    initialized = true;
  }

  /**
   * Returns a clone of the canonical representation of the trans step.
   */
  public TransStep getTransStepByName(String stepName) {
    // get the canonical representation<tempate>
    TransStep template_step = stepMap.get(stepName);

    // An unknown name gives null rather than an exception.
    if (template_step != null) {
      // make a copy and return it
      TransStep new_step = new TransStep();
      new_step.setStepName(template_step.getStepName());
      new_step.setStepClass(template_step.getStepClass());
      new_step.setStepType(template_step.getStepType());
      new_step.setStepAttrs(getStepAttrsFromTemplate(template_step));
      new_step.setStepFieldAttrs(getStepFieldAttrsFromTemplate(template_step));
      return new_step;
    }

    return null;
  }

  /**
   * The name must be registered, since the template is used without a null check.
   */
  public TransStepField getTransStepFieldByName(String stepName){
    TransStep template_step = stepMap.get(stepName);
    ArrayList<TransStepFieldAttr> stepFieldAttrs = getStepFieldAttrsFromTemplate(template_step);
    return new TransStepField(stepFieldAttrs);
  }

  /**
   * Copies each field attribute into a new object in the same order; the list and attribute
   * objects are new, while the values handed to the setters are the template's own.
   */
  public static ArrayList<TransStepFieldAttr> getStepFieldAttrsFromTemplate(TransStep template_step) {
    ArrayList<TransStepFieldAttr> template_stepFieldAttrs = template_step.getStepFieldAttrs();
    ArrayList<TransStepFieldAttr> new_stepFieldAttrs = new ArrayList<>();

    // make a copy of all the attrs in the template for this step
    for (TransStepFieldAttr tpl_stepFieldAttr : template_stepFieldAttrs) {
      // instantiate a new StepAttr
      TransStepFieldAttr stepFieldAttr = new TransStepFieldAttr();

      stepFieldAttr.setAttrName(tpl_stepFieldAttr.getAttrName());
      stepFieldAttr.setAttrValue(tpl_stepFieldAttr.getAttrValue());
      stepFieldAttr.setDataType(tpl_stepFieldAttr.getDataType());
      stepFieldAttr.setEnum_value(tpl_stepFieldAttr.getEnum_value());
      stepFieldAttr.setBool_value(tpl_stepFieldAttr.getBool_value());
      stepFieldAttr.setHelp(tpl_stepFieldAttr.getHelp());
      stepFieldAttr.setLabel(tpl_stepFieldAttr.getLabel());

      // add it to the new list
      new_stepFieldAttrs.add(stepFieldAttr);
    }

    return new_stepFieldAttrs;
  }

  /**
   * Same copy as for field attributes, plus the two enum type properties that only step attributes
   * carry.
   */
  private static ArrayList<TransStepAttr> getStepAttrsFromTemplate(TransStep template_step) {
    ArrayList<TransStepAttr> template_stepAttrs = template_step.getStepAttrs();
    ArrayList<TransStepAttr> new_stepAttrs = new ArrayList<>();

    // make a copy of all the attrs in the template for this step
    for (TransStepAttr tpl_stepAttr : template_stepAttrs) {
      // instantiate a new StepAttr
      TransStepAttr stepAttr = new TransStepAttr();

      stepAttr.setAttrName(tpl_stepAttr.getAttrName());
      stepAttr.setAttrValue(tpl_stepAttr.getAttrValue());
      stepAttr.setDataType(tpl_stepAttr.getDataType());
      stepAttr.setEnum_value(tpl_stepAttr.getEnum_value());
      stepAttr.setEnum_type_name(tpl_stepAttr.getEnum_type_name());
      stepAttr.setEnum_type_value(tpl_stepAttr.getEnum_type_value());
      stepAttr.setBool_value(tpl_stepAttr.getBool_value());
      stepAttr.setHelp(tpl_stepAttr.getHelp());
      stepAttr.setLabel(tpl_stepAttr.getLabel());

      // add it to the new list
      new_stepAttrs.add(stepAttr);
    }

    return new_stepAttrs;
  }

  private void readStepConfigurations(List<URL> stepConfigs, String lan) throws IOException {
    List<String> confResourcesList = new ArrayList<>();
    confResourcesList.add(STEP_CONFIGURATION_FILE);

    for(String confResources : confResourcesList) {
      // getResources returns one URL per class path entry holding the file, so several jars can
      // each contribute a steps.json.
      Enumeration<URL> appPathConfigs = TransStepHandler.class.getClassLoader().getResources(confResources);
      while (appPathConfigs.hasMoreElements()) {
        stepConfigs.add(appPathConfigs.nextElement());
      }

      // also look up the resources from the context class loader
      ClassLoader ctxLoader = Thread.currentThread().getContextClassLoader();
      if (ctxLoader != null) {
        Enumeration<URL> ctxPathConfigs = ctxLoader.getResources(confResources);
        while (ctxPathConfigs.hasMoreElements()) {
          URL configUrl =  ctxPathConfigs.nextElement();
          // Skips URLs the first loader already found, so a jar visible to both loaders is read
          // once.
          if(!stepConfigs.contains(configUrl)){
            stepConfigs.add(configUrl);
          }
        }
      }

      LOG.info("Step config urls: " + stepConfigs);
      if(stepConfigs.size() == 0){
        LOG.warn("No transformation step were found in the urls."+confResources);
      }else{
        break;
      }
    }

    if(stepConfigs.size() == 0){
      LOG.warn("No transformation step were found in the system.");
    }
  }

  /**
   * Each file's basic_types are read before its steps because step field attributes are looked up
   * in allFieldsMap, which can hold types from this file or from earlier ones.
   */
  private void parseStepConfigurations(List<URL> stepConfigs) throws IOException {
    JSONArray allBasicTypes = new JSONArray();
    JSONArray allSteps = new JSONArray();

    for (URL url : stepConfigs) {
      JSONObject json = null;
      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        // Must precede parsing so the parser starts at the opening brace even when the file begins
        // with one extra character.
        cleanFirstBlank(reader);
        JSONParser parser = new JSONParser();
        json = (JSONObject) parser.parse(reader);

        //parse basic types
        JSONArray basicTypes = (JSONArray)json.get(CONF_KEY_BASIC_TYPES);
        if(null != basicTypes){
          int length = basicTypes.size();
          for(int i=0;i<length;i++){
            JSONObject fieldsMap = (JSONObject)basicTypes.get(i);
            // Keyed by the type's name; the attributes array is expanded later by
            // initTransStepFieldAttr.
            allFieldsMap.put(fieldsMap.get(CONF_KEY_STEP_NAME).toString(), (JSONArray)fieldsMap.get(CONF_KEY_ATTRIBUTES));
          }
          allBasicTypes.addAll(basicTypes);
        }

        //parse step metadata
        JSONArray steps = (JSONArray) json.get(CONF_KEY_STEPS);
        // A file with only basic types is accepted, and its types still serve steps in later
        // files.
        if(steps == null){
          LOG.warn("Not found step metadata in configuration file: " + url.toString());
          continue;
        }
        // Raw step objects are kept for stepsMeta even when a later file redefines the same name,
        // while stepMap keeps only the last.
        allSteps.addAll(steps);
        Iterator<?> iter = steps.iterator();
        while (iter.hasNext()) {
          JSONObject stepObject = (JSONObject) iter.next();
          String stepName = (String)stepObject.get(CONF_KEY_STEP_NAME);
          String stepClass = (String)stepObject.get(CONF_KEY_CLASS_NAME);
          String stepType = (String)stepObject.get(CONF_KEY_STEP_TYPE);

          TransStep transStep = new TransStep();
          transStep.setStepName(stepName);
          transStep.setStepClass(stepClass);
          // valueOf needs the exact constant name, such as transform; any other text throws
          // IllegalArgumentException instead of mapping to unknown.
          transStep.setStepType(TransStepType.valueOf(stepType));

          // Order matters: initTransStepAttr records the map attribute's name, which
          // initTransStepFieldAttr then uses as the allFieldsMap key.
          this.initTransStepAttr(stepObject, transStep);
          this.initTransStepFieldAttr(stepObject, transStep);
          stepMap.put(stepName, transStep);
        }

      } catch (ParseException e) {
        // NOTE: This will cause one provider to fail all operation. Not
        // sure what should be the reaction on this.
        throw new SqoopException(
            TransError.FIAL_TO_LOAD_TRANSFORM_STEP_CONFIGURATION, url.toString(), e);
      } finally {
        IOUtils.closeQuietly(reader);
      }
    }

    // Merged arrays are published only after all files parsed, under the en key.
    stepsMeta.put(CONF_KEY_BASIC_TYPES, allBasicTypes);
    stepsMeta.put(CONF_KEY_STEPS, allSteps);
    stepsMetaMap.put(LANGUAGE_EN_KEY, stepsMeta);
  }

  private void initTransStepFieldAttr(JSONObject stepObject,TransStep transStep){
    // A map attribute named X pulls the basic type also named X.
    JSONArray fieldsAttrsArray = allFieldsMap.get(transStep.getFieldsMapAttrName());
    ArrayList<TransStepFieldAttr> stepFieldAttrs = new ArrayList<TransStepFieldAttr>();
    TransStepFieldAttr stepFieldAttr = null;
    JSONObject fieldAttrObject = null;

    for(int j = 0; j < fieldsAttrsArray.size(); j++){
      stepFieldAttr = new TransStepFieldAttr();
      fieldAttrObject = (JSONObject)fieldsAttrsArray.get(j);
      Set<String> keyset = fieldAttrObject.keySet();
      for (String fieldAttrkey : keyset) {
        // Each value is passed as text, so numbers or booleans in the file arrive as strings.
        MethodReflectTool.saveValue(fieldAttrkey,fieldAttrObject.get(fieldAttrkey).toString(),stepFieldAttr);
      }

      stepFieldAttrs.add(stepFieldAttr);
    }

    transStep.setStepFieldAttrs(stepFieldAttrs);
  }

  private void initTransStepAttr(JSONObject stepObject, TransStep transStep){
    JSONArray attrsArray = (JSONArray)stepObject.get(CONF_KEY_ATTRIBUTES);
    ArrayList<TransStepAttr> stepAttrs = new ArrayList<>();
    TransStepAttr stepAttr = null;
    JSONObject attrObject = null;

    for(int j = 0; j < attrsArray.size(); j++){
      stepAttr = new TransStepAttr();
      attrObject = (JSONObject)attrsArray.get(j);
      Set<String> keyset = attrObject.keySet();
      for (String attrkey : keyset) {
        MethodReflectTool.saveValue(attrkey,attrObject.get(attrkey).toString(),stepAttr);
        // Checked after every key, so once the data type reads map each later key refreshes the
        // recorded name; with several map attributes the last one wins.
        if(StringUtils.equals("map", stepAttr.getDataType())){
          stepAttr.setMapAttr(true);
          transStep.setFieldsMapAttrName(stepAttr.getAttrName());
        }
      }

      stepAttrs.add(stepAttr);
    }

    transStep.setStepAttrs(stepAttrs);
  }

  // Skips a leading character (e.g. a byte order mark) unless the content starts with '{'
  private void cleanFirstBlank(BufferedReader reader) throws IOException {
    if(reader.markSupported()){
      // If the character read is not an opening brace it stays consumed, so a byte order mark or a
      // single leading space is dropped, but only one character.
      reader.mark(8);
      char[] charArr = new char[1];
      reader.read(charArr);
      if ("{".equals("" + charArr[0])){
        reader.reset();
      }
    }
  }

  public synchronized void destroy() {
    if (!initialized) {
      return;
    }

    // Clears templates and merged metadata and resets the flag, so the next initialize reloads
    // from the class path.
    stepsMeta = null;
    stepMap = null;
    initialized = false;

    LOG.info("TransManager destroyed");
  }

  public synchronized List<TransStep> getStepList() {
    // The list is new, but its elements are the templates themselves, so changes to them show up
    // in later getTransStepByName copies.
    List<TransStep> steps = new LinkedList<TransStep>();

    for (TransStep step : stepMap.values()) {
      steps.add(step);
    }

    return steps;
  }

  /**
   * Returns the step metadata holding the basic types and the steps.
   */
  public JSONObject getStepsMeta() {
    // Null before initialize and after destroy.
    return stepsMeta;
  }

  public Map<String, JSONObject> getStepsMetaMap() {
    return stepsMetaMap;
  }

  public void setStepsMetaMap(Map<String, JSONObject> stepsMetaMap) {
    this.stepsMetaMap = stepsMetaMap;
  }

  @SuppressWarnings("unchecked")
  public String generateTransInfo(ArrayList<TransStep> transSteps){
    // Hops follow list order, so the caller's ordering defines the flow between steps.
    JSONArray hops = initTransHopsJson(transSteps);
    JSONArray steps = initTransStepsJson(transSteps);
    JSONObject transJson = new JSONObject();
    // first add the hops, then add the steps
    transJson.put("hops", hops);
    transJson.put("steps", steps);

    return transJson.toString();
  }

  @SuppressWarnings("unchecked")
  private JSONArray initTransStepsJson(ArrayList<TransStep> transSteps){
    JSONArray stepsArray = new JSONArray();
	JSONObject stepJson = null;
	JSONArray stepsFieldsArray = null;
	JSONObject stepFieldJson = null;

    // Each step becomes one object: name, class, every non-map attribute as a top-level key, and a
    // fields array.
    for(TransStep step : transSteps){
    	stepJson = new JSONObject();
    	stepsFieldsArray = new JSONArray();
    	String stepName = step.getStepName();
    	String stepClass = step.getStepClass();

    	stepJson.put(CONF_KEY_STEP_NAME, stepName);
    	stepJson.put(CONF_KEY_CLASS_NAME, stepClass);

    	ArrayList<TransStepAttr> stepAttrs = step.getStepAttrs();
    	for(TransStepAttr stepAttr : stepAttrs){
    		// Map attributes are skipped because their content goes out as the fields array.
    		if(stepAttr.getDataType().equals("map")) {
    			continue;
    		}

    		stepJson.put(stepAttr.getAttrName(), formatConversion(stepAttr));

    	}

    	// Fields come from getStepFields, not from the template field attributes, one object per
    	// field.
    	ArrayList<TransStepField> stepFields = step.getStepFields();
    	for(TransStepField stepField : stepFields){
    		stepFieldJson = new JSONObject();
    		ArrayList<TransStepFieldAttr> stepFieldAttrs = stepField.getStepFieldAttrs();
    		for(TransStepFieldAttr stepFieldAttr : stepFieldAttrs){
        		stepFieldJson.put(stepFieldAttr.getAttrName(), formatConversion(stepFieldAttr));
        	}
    		stepsFieldsArray.add(stepFieldJson);

    	}
    	stepJson.put("fields", stepsFieldsArray);


    	stepsArray.add(stepJson);
    }

    return stepsArray;

  }

  /**
   * position and length, in any letter case, become Long, e.g. "12" gives 12L while "12a" throws
   * NUMBER_FORMAT_ERROR; other values stay strings, and a null value yields null.
   */
  private Object formatConversion(TransStepAttr stepAttr){
	  Object realValue = null;
	  String attrName = stepAttr.getAttrName();
	  String attrValue = stepAttr.getAttrValue();

	  try{
		  if(attrValue == null){
			  LOG.debug("name:{}, is null.", attrName);
			  return null;
		  }

		  if(attrName.equalsIgnoreCase("position") || attrName.equalsIgnoreCase("length")){
			  realValue = Long.valueOf(stepAttr.getAttrValue());
		  } else {
			  realValue = stepAttr.getAttrValue();
		  }
	  } catch(NumberFormatException e){
		  throw new SqoopException(TransError.NUMBER_FORMAT_ERROR, "error attribute Name :" + attrName + ", value : " + stepAttr.getAttrValue());
	  }
	  return realValue;
  }

  /**
   * Same conversion for field attributes, without the debug log on null.
   */
  private Object formatConversion(TransStepFieldAttr stepFieldAttr){
	  Object realValue = null;
	  String attrName = stepFieldAttr.getAttrName();
	  String attrValue = stepFieldAttr.getAttrValue();
	  try{
		  if(attrValue == null){
			  return null;
		  }


		  if(attrName.equalsIgnoreCase("position") || attrName.equalsIgnoreCase("length")){
			  realValue = Long.valueOf(stepFieldAttr.getAttrValue());
		  } else {
			  realValue = stepFieldAttr.getAttrValue();
		  }
	  } catch(NumberFormatException e){
		  throw new SqoopException(TransError.NUMBER_FORMAT_ERROR, "error attribute Name :" + attrName + ", value : " + stepFieldAttr.getAttrValue());
	  }
	  return realValue;
  }

  @SuppressWarnings("unchecked")
private JSONArray initTransHopsJson(ArrayList<TransStep> transSteps){
	  JSONArray stepHops = new JSONArray();
	  JSONObject stepsHop = null;
	  // One hop per adjacent pair: steps A, B, C give A to B and B to C; one step or none gives a
	  // size of 0 or -1 and no hops.
	  int  size = transSteps.size() - 1;
	  for(int i=0; i < size; i++){
		  stepsHop = new JSONObject();
		  stepsHop.put("from", transSteps.get(i).getStepName());
		  stepsHop.put("to", transSteps.get(i+1).getStepName());

		  stepHops.add(stepsHop);
	  }

	  return stepHops;
  }


}
