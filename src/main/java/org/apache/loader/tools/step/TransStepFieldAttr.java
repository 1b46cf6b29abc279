/*
 * Describes one attribute of a step field: a name and a current value, plus data type, label, help
 * text and boolean and enum settings. TransStepField finds these attributes by attrName and
 * changes only attrValue.
 */
package org.apache.loader.tools.step;

import java.util.HashMap;

public class TransStepFieldAttr {

    private String attrName;

    private String attrValue;

    private String dataType;

    private String label;

    private String help;

    private String bool_value;

    private String enum_value;

    /**
     * Maps external keys to this class's field names, e.g. "type" to dataType; attrValue has no
     * entry. The map is static and mutable, so all instances share it.
     */
    public static HashMap<String, String> attrsMap = new HashMap<String, String>();

    static {
        attrsMap.put("name", "attrName");
        attrsMap.put("type", "dataType");
        attrsMap.put("label", "label");
        attrsMap.put("help", "help");
        attrsMap.put("bool_value", "bool_value");
        attrsMap.put("enum_value", "enum_value");
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getBool_value() {
        return bool_value;
    }

    public void setBool_value(String bool_value) {
        this.bool_value = bool_value;
    }

    public String getEnum_value() {
        return enum_value;
    }

    public void setEnum_value(String enum_value) {
        this.enum_value = enum_value;
    }

    /**
     * Ends with a closing bracket and leaves attrValue out, so field values appear only through
     * TransStepField.toString.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[")
                .append("attrName : ").append(attrName).append(", ")
                .append("type :").append(dataType).append(", ")
                .append("label :").append(label).append(", ")
                .append("help :").append(help).append(", ")
                .append("bool_value :").append(bool_value).append(", ")
                .append("enum_value :").append(enum_value).append("]");
        return sb.toString();
    }

    public String getAttrValue() {
        return attrValue;
    }

    /**
     * TransStepField.setFieldAttrsValue writes this value when the attribute's name matches.
     */
    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

}
