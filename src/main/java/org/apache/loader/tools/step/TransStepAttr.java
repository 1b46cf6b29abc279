/*
 * Describes one configurable attribute of a transform step: its name and current value plus
 * metadata such as data type, label, help text, boolean and enum settings and an id. TransStep
 * finds attributes by attrName and changes only attrValue, while the metadata fields are filled
 * through the setters.
 */
package org.apache.loader.tools.step;

import java.util.HashMap;

public class TransStepAttr {

    private String attrName;

    private String attrValue;

    private String dataType;

    private String label;

    private String help;

    private String bool_value;

    private String enum_value;

    private String enum_type_name;

    private String enum_type_value;

    private String cid;

    /**
     * This field is public and is also reached through isMapAttr and setMapAttr, so either path
     * changes it; it defaults to false.
     */
    public boolean isMapAttr;


    /**
     * Maps each external key to the name of the field here that stores it, e.g. "type" to dataType
     * and "name" to attrName; attrValue and isMapAttr have no entry. The map is static and
     * mutable, so all instances share it.
     */
    public static HashMap<String, String> attrsMap = new HashMap<String, String>();

    static {
        attrsMap.put("name", "attrName");
        attrsMap.put("type", "dataType");
        attrsMap.put("label", "label");
        attrsMap.put("help", "help");
        attrsMap.put("bool_value", "bool_value");
        attrsMap.put("enum_value", "enum_value");
        attrsMap.put("enum_type_name", "enum_type_name");
        attrsMap.put("enum_type_value", "enum_type_value");
        attrsMap.put("cid", "cid");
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

    public String getEnum_type_name() {
        return enum_type_name;
    }

    public void setEnum_type_name(String enum_type_name) {
        this.enum_type_name = enum_type_name;
    }

    public String getEnum_type_value() {
        return enum_type_value;
    }

    public void setEnum_type_value(String enum_type_value) {
        this.enum_type_value = enum_type_value;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getAttrValue() {
        return attrValue;
    }

    /**
     * This is the one field that TransStep.setAttrsValue changes.
     */
    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public boolean isMapAttr() {
        return isMapAttr;
    }

    public void setMapAttr(boolean isMapAttr) {
        this.isMapAttr = isMapAttr;
    }

    /**
     * Lists the name and metadata only; attrValue and isMapAttr are not included.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[")
          .append("attrName : ").append(attrName).append(", ")
          .append("type :").append(dataType).append(", ")
          .append("label :").append(label).append(", ")
          .append("help :").append(help).append(", ")
          .append("bool_value :").append(bool_value).append(", ")
          .append("enum_value :").append(enum_value).append(", ")
          .append("enum_type_name :").append(enum_type_name).append(", ")
          .append("enum_type_value :").append(enum_type_value).append(", ")
          .append("cid :").append(cid);
        return sb.toString();
    }

}
