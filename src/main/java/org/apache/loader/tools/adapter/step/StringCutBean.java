/*
 * Builds the JSON for a string cut step, which copies part of one input field into one output
 * field. parserField reads the output name, input name and cut bounds from an XML element.
 * addField writes them as a single JSON field entry, along with the field's type code and length.
 */
package org.apache.loader.tools.adapter.step;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.adapter.JobTransBean;
import org.apache.loader.tools.adapter.LoaderAdapterError;
import org.apache.loader.tools.utils.LoadException;
import org.dom4j.Element;
import org.json.simple.JSONObject;

public class StringCutBean extends StepTransBean<JobTransBean.StringCutFieldObject> {
    private static final String XML_IN_FIELD = "input.field";
    private static final String XML_CUT_START = "cut.start";
    private static final String XML_CUT_END = "cut.end";
    private static final String JSON_CUT_FROM = "cut_from";
    private static final String JSON_CUT_TO = "cut_to";

    @Override public String getStepClass() {
        return "org.apache.sqoop.steps.stringtrans.StringCut";
    }

    @Override public JobTransBean.StringCutFieldObject parserField(Element fieldElement) {
        String fieldName = fieldElement.elementTextTrim(XML_OUT_FIELD);
        String inField = fieldElement.elementTextTrim(XML_IN_FIELD);
        String strStart = fieldElement.elementTextTrim(XML_CUT_START);
        String strEnd = fieldElement.elementTextTrim(XML_CUT_END);

        // If both the input and the output element are missing, both values are null,
        // StringUtils.equals returns true for them, and this throws.
        if (StringUtils.equals(fieldName, inField)) {
            throw new LoadException(LoaderAdapterError.CONFIG_PARSER_FAILURE,
                    inField + " inField is the same as outField " + fieldName);
        }

        // Defaults when a bound is blank or missing: the cut starts at 1 and the end is -1.
        int start = 1;
        int end = -1;
        if (StringUtils.isNotBlank(strStart)) {
            // Text that is not an integer makes Integer.valueOf throw NumberFormatException, not
            // LoadException.
            start = Integer.valueOf(strStart);
        }
        if (StringUtils.isNotBlank(strEnd)) {
            end = Integer.valueOf(strEnd);
        }

        return new JobTransBean.StringCutFieldObject(fieldName, inField, start, end);
    }

    @Override public void addField(JobTransBean.StringCutFieldObject field) {
        JSONObject jField = new JSONObject();
        jField.put(JSON_OUT_FIELD, field.fieldName);
        jField.put(JSON_IN_FIELD, field.inField);
        jField.put(JSON_CUT_FROM, field.start);
        jField.put(JSON_CUT_TO, field.end);
        jField.put(JSON_FIELD_TYPE, field.fieldType.getCode());
        jField.put(JSON_LENGTH, field.length);
        super.addField(jField);
    }
}
