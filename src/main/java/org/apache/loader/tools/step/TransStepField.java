/*
 * Represents one field of a transform step as a name and a value, plus its own list of field
 * attributes that are read and written by name. The list comes from the constructor and is the
 * caller's list itself, so changes made through setFieldAttrsValue show up for every holder of
 * that list.
 */
package org.apache.loader.tools.step;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.sqoop.common.SqoopException;

public class TransStepField {

    private String attrName;

    private String attrValue;

    /**
     * The constructor argument always replaces this empty list, and that argument may be null.
     */
    private ArrayList<TransStepFieldAttr> stepFieldAttrs = new ArrayList<TransStepFieldAttr>();

    public TransStepField(ArrayList<TransStepFieldAttr> stepFieldAttrsTemplate) {
        stepFieldAttrs = stepFieldAttrsTemplate; 
    }

    /**
     * Holds the same six keys and targets as TransStepFieldAttr.attrsMap, e.g. "label" to label;
     * it is static, so all instances share it.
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

    /**
     * Updates only the first attribute whose name matches. An unknown name raises
     * INVALID_STEP_FIELD_PARAMETER, and a null list raises
     * FAIL_TO_INITIALIZE_STEP_FIELD_ATTRIBUTES.
     */
    public void setFieldAttrsValue(String fieldAttrName, String fieldAttrValue) {
        if (null == stepFieldAttrs) {
            throw new SqoopException(StepError.FAIL_TO_INITIALIZE_STEP_FIELD_ATTRIBUTES,
                    "Fail to initialize attributes for current transform step's fields.");
        }
        for (TransStepFieldAttr stepFieldAttr : stepFieldAttrs) {
            if (StringUtils.equals(stepFieldAttr.getAttrName(), fieldAttrName)) {
                stepFieldAttr.setAttrValue(fieldAttrValue);
                return;
            }
        }
        throw new SqoopException(StepError.INVALID_STEP_FIELD_PARAMETER,
                "Current transform step's fields does not support setting this attribute : " + fieldAttrName);
    }

    /**
     * Returns the value of the first attribute named fieldAttrName and throws the same exceptions
     * as setFieldAttrsValue.
     */
    public String getFieldAttrsValue(String fieldName, String fieldAttrName) {
        if (null == stepFieldAttrs) {
            throw new SqoopException(StepError.FAIL_TO_INITIALIZE_STEP_FIELD_ATTRIBUTES,
                    "Fail to initialize attributes for current transform step's field.");
        }
        for (TransStepFieldAttr stepFieldAttr : stepFieldAttrs) {
            if (StringUtils.equals(stepFieldAttr.getAttrName(), fieldAttrName)) {
                return stepFieldAttr.getAttrValue();
            }
        }
        throw new SqoopException(StepError.INVALID_STEP_FIELD_PARAMETER,
                "Current transform step's fields does not support setting this attribute : " + fieldAttrName);
    }

    /**
     * Writes each attribute as "{attrName : x, attrValue : y}, "; e.g. one attribute named a with
     * value 1 gives "[{attrName : a, attrValue : 1}, ".
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (TransStepFieldAttr stepFieldAttr : stepFieldAttrs) {
            sb.append("{").append("attrName : ").append(stepFieldAttr.getAttrName()).append(", ")
                          .append("attrValue : ").append(stepFieldAttr.getAttrValue()).append("}, ");
        }
        return sb.toString();
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public ArrayList<TransStepFieldAttr> getStepFieldAttrs() {
        return stepFieldAttrs;
    }

}
