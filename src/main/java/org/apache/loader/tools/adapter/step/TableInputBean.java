/*
 * Builds the JSON for a database table input step. Each field is written with its position, name,
 * type code and length, and the base extract adds the step name, class and field list.
 */
package org.apache.loader.tools.adapter.step;

import org.apache.loader.tools.adapter.JobTransBean;
import org.dom4j.Element;
import org.json.simple.JSONObject;

public class TableInputBean extends StepTransBean<JobTransBean.BaseFieldObject> {
    @Override public void addField(JobTransBean.BaseFieldObject field) {
        JSONObject jField = new JSONObject();
        jField.put(JSON_POSITION, field.position);
        jField.put(JSON_FIELD_NAME, field.fieldName);
        jField.put(JSON_FIELD_TYPE, field.fieldType.getCode());
        jField.put(JSON_LENGTH, field.length);
        super.addField(jField);
    }

    @Override public String getStepClass() {
        return "org.apache.sqoop.steps.rdbtrans.DbInput";
    }


    @Override public JobTransBean.BaseFieldObject parserField(Element fieldElement) {
        return null;
    }
}
