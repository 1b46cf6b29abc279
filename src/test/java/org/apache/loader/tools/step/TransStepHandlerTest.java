/*
 * Tests TransStepHandler, which is initialized once before the tests and hands out step and field
 * templates by name. Its generateTransInfo turns an ordered list of configured steps into trans
 * JSON holding a hops array and a steps array. A step is configured by naming it, setting its
 * attributes and attaching fields taken from the field template of the same step name.
 */
package org.apache.loader.tools.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.sqoop.common.SqoopException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;

public class TransStepHandlerTest {
    private static final TransStepHandler handler = TransStepHandler.getInstance();

    @BeforeClass
    public static void load() {
        handler.initialize();
    }

    /**
     * Each call takes a fresh field from the named step's field template and sets field_name and
     * position as strings; generation later turns position into a number.
     */
    private TransStepField field(String step, String name, String position) {
        TransStepField field = handler.getTransStepFieldByName(step);
        field.setFieldAttrsValue("field_name", name);
        field.setFieldAttrsValue("position", position);
        return field;
    }

    @Test
    public void loadsTheFourStepsAsCopies() {
        // Exactly four templates load, and Table Output is not among them.
        assertEquals(4, handler.getStepList().size());
        TransStep input = handler.getTransStepByName("Table Input");
        assertEquals("org.apache.sqoop.steps.rdbtrans.DbInput", input.getStepClass());
        assertEquals(TransStepType.input, input.getStepType());
        assertEquals("map", input.getStepAttrs().get(0).getDataType());
        assertEquals(4, input.getStepFieldAttrs().size());
        // Two lookups by one name return distinct attribute objects, so configuring one step
        // leaves other lookups unchanged.
        assertNotSame(input.getStepAttrs().get(0), handler.getTransStepByName("Table Input").getStepAttrs().get(0));
        assertEquals(6, handler.getTransStepFieldByName("String Cut").getStepFieldAttrs().size());
        assertNull(handler.getTransStepByName("Table Output"));
    }

    @Test
    public void generatesOneHopAndBothStepsWithTheirFields() {
        TransStep input = handler.getTransStepByName("Table Input");
        input.setStepName("in");
        input.setStepFields(new ArrayList<TransStepField>(Arrays.asList(field("Table Input", "ID", "1"))));
        TransStep output = handler.getTransStepByName("File Output");
        output.setStepName("out");
        output.setAttrsValue("delimiter", ",");
        output.setStepFields(new ArrayList<TransStepField>(Arrays.asList(field("File Output", "ID", "1"))));

        JSONObject trans = (JSONObject) JSONValue.parse(handler.generateTransInfo(
                new ArrayList<TransStep>(Arrays.asList(input, output))));

        // Two steps in list order give one hop from the first step's name to the second's.
        assertEquals(JSONValue.parse("[{\"from\":\"in\",\"to\":\"out\"}]"), trans.get("hops"));
        JSONArray steps = (JSONArray) trans.get("steps");
        JSONObject out = (JSONObject) steps.get(1);
        assertEquals("org.apache.sqoop.steps.csvtrans.FileOutput", out.get("class"));
        assertEquals(",", out.get("delimiter"));
        JSONObject outField = (JSONObject) ((JSONArray) out.get("fields")).get(0);
        assertEquals("ID", outField.get("field_name"));
        // The position string "1" is emitted as the JSON number 1, which json-simple parses back
        // as a Long.
        assertEquals(1L, outField.get("position"));
        assertEquals(1, ((JSONArray) ((JSONObject) steps.get(0)).get("fields")).size());
    }

    @Test
    public void refusesUnknownAttributesAndBadNumbers() {
        TransStep step = handler.getTransStepByName("Concat Fields");
        try {
            // Concat Fields has no delimiter attribute, so setting one throws
            // INVALID_STEP_PARAMETER.
            step.setAttrsValue("delimiter", ",");
            fail();
        } catch (SqoopException e) {
            assertEquals(StepError.INVALID_STEP_PARAMETER, e.getErrorCode());
        }
        step.setStepFields(new ArrayList<TransStepField>());
        TransStep bad = handler.getTransStepByName("Table Input");
        // A position that is not a number makes generation fail with NUMBER_FORMAT_ERROR, even for
        // a single step with no hop.
        bad.setStepFields(new ArrayList<TransStepField>(Arrays.asList(field("Table Input", "ID", "first"))));
        try {
            handler.generateTransInfo(new ArrayList<TransStep>(Arrays.asList(bad)));
            fail();
        } catch (SqoopException e) {
            assertEquals(TransError.NUMBER_FORMAT_ERROR, e.getErrorCode());
        }
    }
}
