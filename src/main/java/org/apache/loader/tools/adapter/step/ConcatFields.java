/*
 * Builds the JSON for a concat step that joins several input fields into one output field.
 * parserField reads one output name and a list of input names from an XML element. addField turns
 * each input name into its own JSON field entry. extract adds the output name under "cold_field".
 * Each step takes only one output field.
 */
package org.apache.loader.tools.adapter.step;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.adapter.JobTransBean;
import org.apache.loader.tools.adapter.LoaderAdapterError;
import org.apache.loader.tools.utils.LoadException;
import org.dom4j.Element;
import org.json.simple.JSONObject;

public class ConcatFields extends StepTransBean<JobTransBean.ConcatFieldObject> {
    private static final String XML_IN_FIELD = "input.field";
    private static final String JSON_COLD_FIELD = "cold_field";
    private String fieldName = null;

    @Override public String getStepClass() {
        return "org.apache.sqoop.steps.concatfields.ConcatFields";
    }

    @Override public JobTransBean.ConcatFieldObject parserField(Element fieldElement) {
        // This local variable hides the instance field of the same name; the instance field is set
        // only in addField.
        String fieldName = fieldElement.elementTextTrim(XML_OUT_FIELD);
        List<String> inList = new LinkedList<>();

        List<Element> inFields = fieldElement.elements(XML_IN_FIELD);
        for (Element inf : inFields) {
            String inName = inf.getTextTrim();
            // Input names are trimmed, so a name of only spaces counts as blank. The comparison
            // with the output name is case-sensitive.
            if (StringUtils.isBlank(inName)) {
                throw new LoadException(LoaderAdapterError.CONFIG_PARSER_FAILURE,
                        "InField is null");
            } else if (StringUtils.equals(fieldName, inName)) {
                throw new LoadException(LoaderAdapterError.CONFIG_PARSER_FAILURE,
                        inName + " inField is the same as outField " + fieldName);
            }
            inList.add(inName);
        }
        return new JobTransBean.ConcatFieldObject(fieldName, inList);
    }

    @Override public void addField(JobTransBean.ConcatFieldObject field) {
        // A second call throws POSITION_CONFLICT, because the JSON has room for only one output
        // name.
        if (fieldName != null) {
            throw new LoadException(LoaderAdapterError.POSITION_CONFLICT,
                    "Can only set one field for this step. " + fieldName + " " + field.fieldName);
        }
        this.fieldName = field.fieldName;
        for(String strF : field.inList) {
            JSONObject jField = new JSONObject();
            jField.put(JSON_FIELD_NAME, strF);
            super.addField(jField);
        }
    }

    /**
     * If addField was never called, "cold_field" is put with a null value.
     */
    @Override public JSONObject extract() {
        JSONObject jObject = super.extract();
        jObject.put(JSON_COLD_FIELD, fieldName);
        return jObject;
    }
}
