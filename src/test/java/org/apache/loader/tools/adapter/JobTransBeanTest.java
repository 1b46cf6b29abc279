package org.apache.loader.tools.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Types;

import org.apache.loader.tools.adapter.JobTransBean.BaseFieldObject;
import org.apache.loader.tools.adapter.JobTransBean.FieldType;
import org.apache.loader.tools.adapter.JobTransBean.StepType;
import org.apache.loader.tools.utils.LoadException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

public class JobTransBeanTest {

    @Test
    public void inputAndOutputStepsAreJoinedByOneHop() {
        JobTransBean trans = new JobTransBean();
        trans.setInputStep(StepType.TABLE_INPUT);
        trans.setOutputStep(StepType.FILE_OUTPUT);
        trans.addInputField(new BaseFieldObject("id", 1, Types.INTEGER));
        trans.addOutputField(new BaseFieldObject("id", 1, FieldType.FT_CHAR, 8));

        JSONObject json = (JSONObject) JSONValue.parse(trans.toJSONString());
        JSONArray hops = (JSONArray) json.get("hops");
        assertEquals(1, hops.size());
        assertEquals("input", ((JSONObject) hops.get(0)).get("from"));
        assertEquals("output", ((JSONObject) hops.get(0)).get("to"));
        JSONArray steps = (JSONArray) json.get("steps");
        assertEquals(2, steps.size());
        JSONObject outField = (JSONObject) ((JSONArray) ((JSONObject) steps.get(1)).get("fields")).get(0);
        assertEquals("ID", outField.get("field_name"));
        assertEquals("CHAR", outField.get("type"));
        assertEquals(8L, outField.get("length"));
        assertEquals("\\u0001", ((JSONObject) steps.get(1)).get("delimiter"));
    }

    @Test
    public void addedStepsAreChained() {
        JobTransBean trans = new JobTransBean();
        trans.addStep(JobTransBean.generateStep("a", StepType.TABLE_INPUT));
        trans.addStep(JobTransBean.generateStep("b", StepType.STRING_CUT));
        trans.addStep(JobTransBean.generateStep("c", StepType.FILE_OUTPUT));
        JSONArray hops = (JSONArray) ((JSONObject) JSONValue.parse(trans.toJSONString())).get("hops");
        assertEquals(JSONValue.parse("[{\"from\":\"a\",\"to\":\"b\"},{\"from\":\"b\",\"to\":\"c\"}]"), hops);
    }

    @Test
    public void unmappedTypeAndStepNameAreRefused() {
        assertEquals(FieldType.FT_VARCHAR, FieldType.valueOf((Integer) Types.NCHAR));
        assertEquals(StepType.CONCAT_FIELDS, StepType.valueOfName("concat fields"));
        try {
            new BaseFieldObject("blob", 1, Types.BLOB);
            fail();
        } catch (LoadException e) {
            assertEquals(LoaderAdapterError.UNSUPPORT_DATA_TYPE, e.getErrorCode());
        }
        try {
            StepType.valueOfName("Table Output");
            fail();
        } catch (LoadException e) {
            assertEquals(LoaderAdapterError.UNSUPPORT_STEP, e.getErrorCode());
        }
    }
}
