/*
 * Stand-in for the Sqoop client library's SqoopClient, with the authenticated constructors, trans,
 * queue and priority that the loader tools use (outside code that can't be had). It talks JSON over
 * HTTPS to the Loader server at the URL it is given. Sign-in is not rebuilt: every constructor
 * sends only the user name, as a simple-authentication client does.
 */
package org.apache.sqoop.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.sqoop.client.request.ServerRequest;
import org.apache.sqoop.json.ModelJson;
import org.apache.sqoop.model.MConnection;
import org.apache.sqoop.model.MConnector;
import org.apache.sqoop.model.MJob;
import org.apache.sqoop.model.MSubmission;
import org.apache.sqoop.validation.Status;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SqoopClient {
    private final String serverUrl;
    private final String user;

    public SqoopClient(String serverUrl) {
        this(serverUrl, (String) null);
    }

    public SqoopClient(String serverUrl, String user) {
        this.serverUrl = serverUrl;
        this.user = user;
    }

    public SqoopClient(String serverUrl, String user, String password) {
        this(serverUrl, user);
    }

    public SqoopClient(String serverUrl, String principal, String keytab, String serverPrincipal) {
        this(serverUrl, principal);
    }

    private Object send(String method, String path, Object body) {
        String url = serverUrl + "v1/" + path;
        if (user != null) {
            url += (path.contains("?") ? "&" : "?") + "user.name=" + encode(user);
        }
        return ServerRequest.send(method, url, body);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the status of a create or update answer, and the new id when there is one. */
    private static Status status(Object answer, org.apache.sqoop.model.MPersistableEntity entity) {
        JSONObject json = (JSONObject) answer;
        if (json.get("id") != null) {
            entity.setPersistenceId((Long) json.get("id"));
        }
        return Status.valueOf((String) json.get("status"));
    }

    public List<MConnector> getConnectors() {
        List<MConnector> connectors = new ArrayList<MConnector>();
        for (Object item : (JSONArray) send("GET", "connectors", null)) {
            JSONObject json = (JSONObject) item;
            connectors.add(new MConnector((Long) json.get("id"), (String) json.get("unique-name")));
        }
        return connectors;
    }

    public List<MConnection> getConnections() {
        List<MConnection> connections = new ArrayList<MConnection>();
        for (Object item : (JSONArray) send("GET", "connections", null)) {
            connections.add(ModelJson.connection((JSONObject) item));
        }
        return connections;
    }

    public MConnection getConnection(long connectionId) {
        return ModelJson.connection((JSONObject) send("GET", "connection/" + connectionId, null));
    }

    public MConnection newConnection(long connectorId) {
        return ModelJson.connection((JSONObject) send("GET", "connection/new/" + connectorId, null));
    }

    public Status createConnection(MConnection connection) {
        return status(send("POST", "connection", ModelJson.connection(connection, false)), connection);
    }

    public Status updateConnection(MConnection connection) {
        return status(send("PUT", "connection/" + connection.getPersistenceId(),
                ModelJson.connection(connection, false)), connection);
    }

    public void deleteConnection(long connectionId) {
        send("DELETE", "connection/" + connectionId, null);
    }

    public MJob getJob(long jobId) {
        return ModelJson.job((JSONObject) send("GET", "job/" + jobId, null));
    }

    public MJob getJob(String jobName) {
        return ModelJson.job((JSONObject) send("GET", "job?name=" + encode(jobName), null));
    }

    public MJob newJob(long connectionId, String queue, String priority, MJob.Type type) {
        String path = "job/new/" + connectionId + "?type=" + type.name();
        if (queue != null) {
            path += "&queue=" + encode(queue);
        }
        if (priority != null) {
            path += "&priority=" + encode(priority);
        }
        return ModelJson.job((JSONObject) send("GET", path, null));
    }

    public Status createJob(MJob job) {
        return status(send("POST", "job", ModelJson.job(job, false)), job);
    }

    public Status updateJob(MJob job) {
        return status(send("PUT", "job/" + job.getPersistenceId(), ModelJson.job(job, false)), job);
    }

    public void deleteJob(long jobId) {
        send("DELETE", "job/" + jobId, null);
    }

    public MSubmission getSubmissionStatus(long jobId) {
        return ModelJson.submission((JSONObject) send("GET", "submission/" + jobId, null));
    }

    public MSubmission startSubmission(long jobId) {
        return ModelJson.submission((JSONObject) send("POST", "submission/" + jobId + "/start", null));
    }

    public MSubmission stopSubmission(long jobId) {
        return ModelJson.submission((JSONObject) send("POST", "submission/" + jobId + "/stop", null));
    }
}
