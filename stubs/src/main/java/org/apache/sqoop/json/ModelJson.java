/*
 * Part of the stand-in for the Sqoop client library (outside code that can't be had): the JSON
 * form in which the stand-in client and the stand-in Loader server exchange the model objects.
 */
package org.apache.sqoop.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.sqoop.model.MConnection;
import org.apache.sqoop.model.MConnectionForms;
import org.apache.sqoop.model.MForm;
import org.apache.sqoop.model.MFormList;
import org.apache.sqoop.model.MInput;
import org.apache.sqoop.model.MInputType;
import org.apache.sqoop.model.MJob;
import org.apache.sqoop.model.MJobForms;
import org.apache.sqoop.model.MPersistableEntity;
import org.apache.sqoop.model.MSubmission;
import org.apache.sqoop.submission.SubmissionStatus;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public final class ModelJson {
    private ModelJson() {
    }

    /** @param hideSensitive true to leave the values of sensitive inputs out */
    public static JSONArray inputs(MFormList forms, boolean hideSensitive) {
        JSONArray array = new JSONArray();
        for (MForm form : forms.getForms()) {
            for (MInput<?> input : form.getInputs()) {
                JSONObject json = new JSONObject();
                json.put("name", input.getName());
                json.put("type", input.getType().name());
                json.put("sensitive", input.isSensitive());
                json.put("value", hideSensitive && input.isSensitive() ? null : input.getValue());
                array.add(json);
            }
        }
        return array;
    }

    /** Reads inputs back, giving each value the Java type of its input type. */
    public static List<MForm> forms(JSONArray array) {
        List<MInput<?>> inputs = new ArrayList<MInput<?>>();
        for (Object item : array) {
            JSONObject json = (JSONObject) item;
            MInputType type = MInputType.valueOf((String) json.get("type"));
            MInput<Object> input = new MInput<Object>((String) json.get("name"), type,
                    Boolean.TRUE.equals(json.get("sensitive")));
            Object value = json.get("value");
            if (value != null && type == MInputType.INTEGER) {
                value = ((Number) value).intValue();
            }
            input.setValue(value);
            inputs.add(input);
        }
        return new ArrayList<MForm>(Collections.singletonList(new MForm("inputs", inputs)));
    }

    private static void putEntity(JSONObject json, MPersistableEntity entity) {
        json.put("id", entity.getPersistenceId());
        json.put("name", entity.getName());
        json.put("creation-user", entity.getCreationUser());
        json.put("creation-date", entity.getCreationDate() == null ? null : entity.getCreationDate().getTime());
        json.put("update-user", entity.getLastUpdateUser());
        json.put("update-date", entity.getLastUpdateDate() == null ? null : entity.getLastUpdateDate().getTime());
    }

    private static <T extends MPersistableEntity> T readEntity(JSONObject json, T entity) {
        entity.setPersistenceId((Long) json.get("id"));
        entity.setName((String) json.get("name"));
        entity.setCreationUser((String) json.get("creation-user"));
        Long created = (Long) json.get("creation-date");
        entity.setCreationDate(created == null ? null : new Date(created));
        entity.setLastUpdateUser((String) json.get("update-user"));
        Long updated = (Long) json.get("update-date");
        entity.setLastUpdateDate(updated == null ? null : new Date(updated));
        return entity;
    }

    public static JSONObject connection(MConnection connection, boolean hideSensitive) {
        JSONObject json = new JSONObject();
        putEntity(json, connection);
        json.put("connector-id", connection.getConnectorId());
        json.put("connector", inputs(connection.getConnectorPart(), hideSensitive));
        return json;
    }

    public static MConnection connection(JSONObject json) {
        return readEntity(json, new MConnection((Long) json.get("connector-id"),
                new MConnectionForms(forms((JSONArray) json.get("connector")))));
    }

    public static JSONObject job(MJob job, boolean hideSensitive) {
        JSONObject json = new JSONObject();
        putEntity(json, job);
        json.put("connector-id", job.getConnectorId());
        json.put("connection-id", job.getConnectionId());
        json.put("type", job.getType().name());
        json.put("description", job.getJobDescription());
        json.put("trans", job.getTrans());
        json.put("queue", job.getJobQueue());
        json.put("priority", job.getQueuePriority());
        json.put("connector", inputs(job.getConnectorPart(), hideSensitive));
        json.put("framework", inputs(job.getFrameworkPart(), hideSensitive));
        return json;
    }

    public static MJob job(JSONObject json) {
        return readEntity(json, new MJob((Long) json.get("connector-id"), (Long) json.get("connection-id"),
                MJob.Type.valueOf((String) json.get("type")), (String) json.get("description"),
                new MJobForms(forms((JSONArray) json.get("connector"))),
                new MJobForms(forms((JSONArray) json.get("framework"))), (String) json.get("trans"),
                (String) json.get("queue"), (String) json.get("priority")));
    }

    public static JSONObject submission(MSubmission submission) {
        JSONObject json = new JSONObject();
        json.put("job-id", submission.getJobId());
        json.put("status", submission.getStatus().name());
        json.put("progress", submission.getProgress());
        return json;
    }

    public static MSubmission submission(JSONObject json) {
        return new MSubmission((Long) json.get("job-id"),
                SubmissionStatus.valueOf((String) json.get("status")),
                ((Number) json.get("progress")).doubleValue());
    }
}
