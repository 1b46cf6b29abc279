/*
 * Builds the JSON for a file output step. Each field is written with its position, name, type code
 * and length, and extract adds the default delimiter under "delimiter".
 */
package org.apache.loader.tools.adapter.step;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.loader.tools.adapter.JobTransBean;
import org.dom4j.Element;
import org.json.simple.JSONObject;

public class FileOutputBean extends StepTransBean<JobTransBean.BaseFieldObject> {
    private static final String DELIMITER = "delimiter";

    @Override public void addField(JobTransBean.BaseFieldObject field) {
        JSONObject jField = new JSONObject();
        jField.put(JSON_POSITION, field.position);
        jField.put(JSON_FIELD_NAME, field.fieldName);
        jField.put(JSON_FIELD_TYPE, field.fieldType.getCode());
        jField.put(JSON_LENGTH, field.length);
        super.addField(jField);
    }

    @Override public String getStepClass() {
        return "org.apache.sqoop.steps.csvtrans.FileOutput";
    }

    @Override public JSONObject extract() {
        JSONObject jObject = super.extract();
        // escapeJava writes the control character as an escaped text sequence, so the JSON value
        // is printable.
        jObject.put(DELIMITER, StringEscapeUtils.escapeJava(DEF_DELIMITER));
        return jObject;
    }

    @Override public JobTransBean.BaseFieldObject parserField(Element fieldElement) {
        return null;
    }
}
