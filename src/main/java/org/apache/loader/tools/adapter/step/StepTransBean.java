package org.apache.loader.tools.adapter.step;

import org.dom4j.Element;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public abstract class StepTransBean<FieldObject> {
    /**
     * This is an octal escape, so it is the single character U+0001 and not the text "001".
     */
    public final static String DEF_DELIMITER = "\001";
    protected final String JSON_NAME = "name";
    protected final String JSON_CLASS = "class";
    protected final String JSON_FIELDS = "fields";
    protected final String JSON_POSITION = "position";
    protected final String JSON_FIELD_NAME = "field_name";
    protected final String JSON_IN_FIELD = "in_field";
    protected final String JSON_OUT_FIELD = "out_field";
    protected final String JSON_FIELD_TYPE = "type";
    protected final String JSON_LENGTH = "length";

    protected static final String XML_OUT_FIELD = "output.field";
    private String stepName;
    /**
     * Entries keep the order in which they were added.
     */
    private JSONArray fields = new JSONArray();

    /**
     * Set step name
     *
     * @param stepName
     */
    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    /**
     * Get current step name
     *
     * @return
     */
    public String getStepName() { return stepName;}

    /**
     * get the specified step class
     *
     * @return
     */
    public abstract String getStepClass();

    /**
     * parser a field node in xml configuration file
     *
     * @param fieldElement
     * @return
     */
    public abstract FieldObject parserField(Element fieldElement);

    /**
     * Add a field object to step
     *
     * @param field
     */
    public abstract void addField(FieldObject field);

    /**
     * Add a field json object to step
     *
     * @param field
     */
    public void addField(JSONObject field) { fields.add(field); }

    /**
     * extract to a json object
     * @return
     */
    public JSONObject extract() {
        JSONObject jObject = new JSONObject();
        jObject.put(JSON_NAME, stepName);
        jObject.put(JSON_CLASS, getStepClass());
        // The live array is stored, not a copy, so fields added later also show up in an object
        // that was already extracted.
        jObject.put(JSON_FIELDS, fields);
        return jObject;
    }
}
