/*
 * Holds one transform step's definition: its name, implementing class, type, the list of step
 * attributes and the per-field attribute lists. Named attribute values are read and written by
 * scanning stepAttrs for a matching name, so the list must be set through setStepAttrs before any
 * setAttrsValue or getAttrsValue call, and both throw a SqoopException otherwise. Only attributes
 * already in the list can be set, because no new entries are ever added.
 */
package org.apache.loader.tools.step;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.sqoop.common.SqoopException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransStep {

    private final static Logger LOG = LoggerFactory
            .getLogger(TransStep.class);

    /**
     * Stays unknown until a type is assigned through setStepType.
     */
    private TransStepType stepType = TransStepType.unknown;
    
    private String stepClass;

    private String stepName;

    private String fieldsMapAttrName;

    private ArrayList<TransStepAttr> stepAttrs;

    private ArrayList<TransStepFieldAttr> stepFieldAttrs;

    private ArrayList<TransStepField> stepFields;

    public TransStepType getStepType() {
        return stepType;
    }

    public void setStepType(TransStepType stepType) {
        this.stepType = stepType;
    }

    public void setStepClass(final String value) {
        stepClass = value;
    }

    public String getStepClass() {
        return stepClass;
    }

    public void setStepName(String name) {
        stepName = name;
    }

    public String getStepName() {
        return stepName;
    }

    public ArrayList<TransStepAttr> getStepAttrs() {
        return stepAttrs;
    }

    public String getFieldsMapAttrName() {
        return fieldsMapAttrName;
    }

    public void setFieldsMapAttrName(String fieldsMapAttrName) {
        this.fieldsMapAttrName = fieldsMapAttrName;
    }

    public ArrayList<TransStepFieldAttr> getStepFieldAttrs() {
        return stepFieldAttrs;
    }

    public void setStepFieldAttrs(ArrayList<TransStepFieldAttr> stepFieldAttrs) {
        this.stepFieldAttrs = stepFieldAttrs;
    }

    public ArrayList<TransStepField> getStepFields() {
        return stepFields;
    }

    public void setStepFields(ArrayList<TransStepField> stepFields) {
        this.stepFields = stepFields;
    }

    public void setStepAttrs(ArrayList<TransStepAttr> stepAttrs) {
        this.stepAttrs = stepAttrs;
    }

    /**
     * This is a linear scan, and only the first attribute whose name equals attrName is updated,
     * so a duplicate later in the list is never touched. StringUtils.equals treats two nulls as
     * equal, so a null attrName matches an attribute whose name is null. A name with no match
     * raises INVALID_STEP_PARAMETER instead of adding an entry.
     */
    public void setAttrsValue(String attrName, String attrValue) {
        if (null == stepAttrs) {
            throw new SqoopException(StepError.FAIL_TO_INITIALIZE_STEP_ATTRIBUTES,
                    "Fail to initialize attributes for current transform step.");
        }
        for (TransStepAttr stepAttr : stepAttrs) {
            if (StringUtils.equals(stepAttr.getAttrName(), attrName)) {
                stepAttr.setAttrValue(attrValue);
                return;
            }
        }
        throw new SqoopException(StepError.INVALID_STEP_PARAMETER,
                "Current transform step does not support setting this attribute : " + attrName);
    }

    /**
     * Uses the same scan as setAttrsValue and returns the first match's value, which may itself be
     * null. It throws INVALID_STEP_PARAMETER when no attribute has the name.
     */
    public String getAttrsValue(String attrName) {
        if (null == stepAttrs) {
            throw new SqoopException(StepError.FAIL_TO_INITIALIZE_STEP_ATTRIBUTES,
                    "Fail to initialize attributes for current transform step.");
        }
        for (TransStepAttr stepAttr : stepAttrs) {
            if (StringUtils.equals(stepAttr.getAttrName(), attrName)) {
                return stepAttr.getAttrValue();
            }
        }
        throw new SqoopException(StepError.INVALID_STEP_PARAMETER,
                "Current transform step does not support setting this attribute : " + attrName);
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Transform Step Message : [").append("stepName :").append(stepName).append(",")
            .append("stepClass :").append(stepClass).append(",")
            .append("stepType :").append(stepType).append(",")
            .append("stepAttrs :");
        // Each attribute's own toString output is joined with commas, with no separator after the
        // last one; stepAttrs must be non-null here.
        int len = stepAttrs.size();
        for (int i = 0; i < len; i++) {
            sb.append(stepAttrs.get(i).toString());
            if (i < len - 1) {
               sb.append(",");
            }
        }

        return sb.toString();
    }

}
