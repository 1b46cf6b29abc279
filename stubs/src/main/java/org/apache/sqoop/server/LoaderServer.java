/*
 * Stand-in for the Loader server (it runs transfers on other machines, so it is not rebuilt): a
 * small HTTPS server on the JDK's HttpsServer that the stand-in SqoopClient talks to. It knows the
 * eight connectors of the loader tools with their inputs, keeps connections, jobs and runs in
 * memory, reports an HA state (active or standby), and lets a started job run for a set time before
 * it ends SUCCEEDED. Its key store and the clients' trust store are made with the JDK's keytool.
 *
 * Start: java -cp <stubs jar and json-simple> org.apache.sqoop.server.LoaderServer PORT active|standby RUN_SECONDS [SSL_DIR]
 */
package org.apache.sqoop.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.sqoop.json.ModelJson;
import org.apache.sqoop.model.MConnection;
import org.apache.sqoop.model.MConnectionForms;
import org.apache.sqoop.model.MForm;
import org.apache.sqoop.model.MInput;
import org.apache.sqoop.model.MInputType;
import org.apache.sqoop.model.MJob;
import org.apache.sqoop.model.MJobForms;
import org.apache.sqoop.model.MPersistableEntity;
import org.apache.sqoop.model.MSubmission;
import org.apache.sqoop.submission.SubmissionStatus;
import org.apache.sqoop.validation.Status;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

@SuppressWarnings("unchecked")
public class LoaderServer {
    private static final String STORE_PASSWORD = "changeit";

    /** Unique name, connection inputs, import job inputs, export job inputs; ids follow this order. */
    private static final String[][] CONNECTORS = {
        {"sftp-connector", "connection.sftpServerIp connection.sftpServerPort connection.sftpUser connection.sftpPassword",
            "file.inputPath file.splitType file.filterType file.pathFilter file.fileFilter file.encodeType file.suffixName file.isCompressive",
            "file.outputPath file.fileOprType file.encodeType file.isCompressive"},
        {"ftp-connector", "connection.ftpServerIp connection.ftpServerPort connection.ftpUser connection.ftpPassword"
            + " connection.ftpMode connection.ftpProtocol connection.fileNameEncodingType",
            "file.inputPath file.splitType file.filterType file.pathFilter file.fileFilter file.encodeType file.suffixName file.isCompressive",
            "file.outputPath file.fileOprType file.encodeType file.isCompressive"},
        {"hdfs-connector", "",
            "file.inputPath file.pathFilter file.fileFilter file.encodeType file.suffixName",
            "exportFile.outputPath exportFile.outputFormat exportFile.compression"},
        {"generic-jdbc-connector", "connection.jdbcDriver connection.connectionString connection.username connection.password connection.jdbcProperties",
            "table.schemaName table.tableName table.sql table.columns table.partitionColumn table.partitionColumnNull table.needPartition",
            "table.schemaName table.tableName table.stageTableName"},
        {"voltdb-connector", "connection.address connection.port connection.username connection.password",
            "table.schemaName table.tableName table.columns table.fetchSize",
            "table.schemaName table.tableName"},
        {"mysql-fastpath-connector", "connection.connectionString connection.username connection.password connection.jdbcProperties",
            "table.schemaName table.tableName table.conditions table.needPartition table.partitionColumn table.partitionColumnNull",
            "table.schemaName table.tableName table.stageTableName"},
        {"oracle-connector", "connection.connectionString connection.username connection.password connection.jdbcProperties",
            "table.tableName table.columns table.conditions table.dataChunkMethod table.dataChunkAllocationMethod table.partitionList table.fetchSize",
            "table.tableName table.stageTableName"},
        {"oracle-partition-connector", "connection.jdbcDriver connection.connectionString connection.username connection.password connection.jdbcProperties",
            "table.schemaName table.tableName table.queryCondition table.columns",
            "table.schemaName table.tableName table.stageTableName"},
    };

    private static final String IMPORT_FRAMEWORK = "output.storageType output.hbaseInstance output.fileType"
            + " output.compression output.customCompression output.outputDirectory output.isClearData"
            + " output.fileOprType throttling.extractors throttling.extractorSize throttling.partitionHandlers";
    private static final String EXPORT_FRAMEWORK = "input.sourceType input.hbaseInstance input.hiveInstance"
            + " input.inputDirectory input.pathFilter input.fileFilter input.fileType input.splitType"
            + " throttling.extractors throttling.extractorSize";
    private static final List<String> BOOLEAN_INPUTS = Arrays.asList("output.isClearData", "file.isCompressive",
            "table.needPartition", "table.partitionColumnNull");

    private final HttpsServer server;
    private final String haState;
    private final long runMillis;
    private final Map<Long, MConnection> connections = new LinkedHashMap<Long, MConnection>();
    private final Map<Long, MJob> jobs = new LinkedHashMap<Long, MJob>();
    /** Start time of each job's last run; a stopped run is held as a negative time. */
    private final Map<Long, Long> runs = new HashMap<Long, Long>();
    private long nextConnectionId = 1;
    private long nextJobId = 1;

    private LoaderServer(HttpsServer server, String haState, long runMillis) {
        this.server = server;
        this.haState = haState;
        this.runMillis = runMillis;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("Usage: LoaderServer PORT active|standby RUN_SECONDS [SSL_DIR]");
            System.exit(2);
        }
        File sslDir = new File(args.length > 3 ? args[3] : "stubs/ssl");
        start(Integer.parseInt(args[0]), args[1], Long.parseLong(args[2]) * 1000, sslDir);
        System.out.println("Loader server stand-in listening on https://127.0.0.1:" + args[0]
                + "/loader/ (" + args[1] + "), trust store " + new File(sslDir, "truststore.jks"));
    }

    /** Starts a server on 127.0.0.1; the key store and trust store in sslDir are made when missing. */
    public static synchronized LoaderServer start(int port, String haState, long runMillis, File sslDir)
            throws Exception {
        File keyStore = new File(sslDir, "server.p12");
        File trustStore = new File(sslDir, "truststore.jks");
        if (!keyStore.exists() || !trustStore.exists()) {
            makeStores(sslDir, keyStore, trustStore);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (java.io.FileInputStream in = new java.io.FileInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final LoaderServer loader = new LoaderServer(https, haState, runMillis);
        https.createContext("/loader/", exchange -> loader.handle(exchange));
        https.start();
        return loader;
    }

    private static void makeStores(File sslDir, File keyStore, File trustStore) throws Exception {
        sslDir.mkdirs();
        keyStore.delete();
        trustStore.delete();
        File cert = new File(sslDir, "server.crt");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        run(keytool, "-genkeypair", "-alias", "loader", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD);
        run(keytool, "-exportcert", "-alias", "loader", "-keystore", keyStore.getPath(), "-storepass",
                STORE_PASSWORD, "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "loader", "-file", cert.getPath(), "-storetype", "JKS",
                "-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD);
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IOException("Failed: " + Arrays.toString(command));
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored value of a connection's input, sensitive ones included, or null. */
    public synchronized Object storedValue(String connectionName, String inputName) {
        for (MConnection connection : connections.values()) {
            if (connection.getName().equals(connectionName)) {
                return connection.getConnectorPart().getInput(inputName).getValue();
            }
        }
        return null;
    }

    private static List<MForm> forms(String names) {
        List<MInput<?>> inputs = new ArrayList<MInput<?>>();
        for (String name : names.split(" ")) {
            if (name.isEmpty()) {
                continue;
            }
            MInputType type = MInputType.STRING;
            if (name.equals("connection.port") || name.startsWith("throttling.") || name.equals("table.fetchSize")) {
                type = MInputType.INTEGER;
            } else if (BOOLEAN_INPUTS.contains(name)) {
                type = MInputType.BOOLEAN;
            } else if (name.equals("connection.jdbcProperties")) {
                type = MInputType.MAP;
            }
            inputs.add(new MInput<Object>(name, type, name.endsWith("assword")));
        }
        return new ArrayList<MForm>(Arrays.asList(new MForm("inputs", inputs)));
    }

    private static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/loader/v1/".length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Object body = null;
            if (exchange.getRequestHeaders().containsKey("Content-Type")) {
                body = JSONValue.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            }
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path.split("/"), query, (JSONObject) body);
            }
        } catch (Failure e) {
            code = e.code;
            answer = error(e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = error(String.valueOf(e));
        }
        byte[] bytes = JSONValue.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String message) {
        JSONObject json = new JSONObject();
        json.put("message", message);
        return json;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private Object route(String method, String[] path, Map<String, String> query, JSONObject body) {
        String key = method + " " + path[0] + (path.length > 1 ? " " + (path[1].equals("new") ? "new" : "id") : "")
                + (path.length > 2 && !path[1].equals("new") ? " " + path[2] : "");
        long id = path.length > 1 ? Long.parseLong(path[path.length > 2 && path[1].equals("new") ? 2 : 1]) : 0;
        switch (key) {
        case "GET health":
            JSONObject health = new JSONObject();
            health.put("haState", haState);
            return health;
        case "GET connectors":
            JSONArray connectors = new JSONArray();
            for (int i = 0; i < CONNECTORS.length; i++) {
                JSONObject connector = new JSONObject();
                connector.put("id", (long) i + 1);
                connector.put("unique-name", CONNECTORS[i][0]);
                connectors.add(connector);
            }
            return connectors;
        case "GET connections":
            JSONArray all = new JSONArray();
            for (MConnection connection : connections.values()) {
                all.add(ModelJson.connection(connection, true));
            }
            return all;
        case "GET connection new":
            return ModelJson.connection(new MConnection(id, new MConnectionForms(forms(connectorRow(id)[1]))), true);
        case "GET connection id":
            return ModelJson.connection(find(connections, id, "connection"), true);
        case "POST connection":
            return save(connections, ModelJson.connection(body), null);
        case "PUT connection id":
            return save(connections, ModelJson.connection(body), find(connections, id, "connection"));
        case "DELETE connection id":
            connections.remove(find(connections, id, "connection").getPersistenceId());
            return status(Status.FINE, null);
        case "GET job new":
            MConnection connection = find(connections, id, "connection");
            MJob.Type type = MJob.Type.valueOf(query.get("type"));
            boolean isImport = type == MJob.Type.IMPORT;
            String queue = query.containsKey("queue") ? query.get("queue") : "default";
            String priority = query.containsKey("priority") ? query.get("priority") : "NORMAL";
            return ModelJson.job(new MJob(connection.getConnectorId(), id, type, null,
                    new MJobForms(forms(connectorRow(connection.getConnectorId())[isImport ? 2 : 3])),
                    new MJobForms(forms(isImport ? IMPORT_FRAMEWORK : EXPORT_FRAMEWORK)), null, queue, priority), true);
        case "GET job":
            for (MJob job : jobs.values()) {
                if (job.getName().equals(query.get("name"))) {
                    return ModelJson.job(job, true);
                }
            }
            throw new Failure(404, "Job not found: " + query.get("name"));
        case "GET job id":
            return ModelJson.job(find(jobs, id, "job"), true);
        case "POST job":
            find(connections, (Long) body.get("connection-id"), "connection");
            return save(jobs, ModelJson.job(body), null);
        case "PUT job id":
            find(connections, (Long) body.get("connection-id"), "connection");
            MJob old = find(jobs, id, "job");
            body.put("queue", old.getJobQueue());
            body.put("priority", old.getQueuePriority());
            return save(jobs, ModelJson.job(body), old);
        case "DELETE job id":
            jobs.remove(find(jobs, id, "job").getPersistenceId());
            runs.remove(id);
            return status(Status.FINE, null);
        case "GET submission id":
            return ModelJson.submission(submission(id));
        case "POST submission id start":
            if (submission(id).getStatus() == SubmissionStatus.RUNNING) {
                throw new Failure(409, "Job " + id + " is running already");
            }
            runs.put(id, System.currentTimeMillis());
            return ModelJson.submission(new MSubmission(id, SubmissionStatus.BOOTING, 0.0));
        case "POST submission id stop":
            MSubmission current = submission(id);
            if (current.getStatus() != SubmissionStatus.RUNNING) {
                return ModelJson.submission(current);
            }
            runs.put(id, -runs.get(id));
            return ModelJson.submission(submission(id));
        default:
            throw new Failure(404, "No such request: " + method + " " + String.join("/", path));
        }
    }

    private static String[] connectorRow(long connectorId) {
        if (connectorId < 1 || connectorId > CONNECTORS.length) {
            throw new Failure(404, "Connector not found: " + connectorId);
        }
        return CONNECTORS[(int) connectorId - 1];
    }

    private static <T> T find(Map<Long, T> store, long id, String what) {
        T found = store.get(id);
        if (found == null) {
            throw new Failure(404, "No " + what + " with id " + id);
        }
        return found;
    }

    private static JSONObject status(Status status, Long id) {
        JSONObject json = new JSONObject();
        json.put("status", status.name());
        json.put("id", id);
        return json;
    }

    /**
     * Stores a new entity (old is null) or replaces old with it. A name used by another entity is
     * UNACCEPTABLE; a sensitive input sent without a value keeps the stored value.
     */
    private <T extends MPersistableEntity> JSONObject save(Map<Long, T> store, T entity, T old) {
        // Only a name clash makes a save UNACCEPTABLE here; Sqoop's server also runs the
        // connector's and framework's validators over the inputs.
        for (T other : store.values()) {
            if (other != old && other.getName().equals(entity.getName())) {
                return status(Status.UNACCEPTABLE, null);
            }
        }
        if (old == null) {
            entity.setPersistenceId(store == connections ? nextConnectionId++ : nextJobId++);
        } else {
            entity.setPersistenceId(old.getPersistenceId());
            keepSensitive(entity, old);
        }
        store.put(entity.getPersistenceId(), entity);
        return status(Status.FINE, old == null ? entity.getPersistenceId() : null);
    }

    private static void keepSensitive(MPersistableEntity entity, MPersistableEntity old) {
        if (!(entity instanceof MConnection)) {
            return;
        }
        MConnectionForms oldForms = ((MConnection) old).getConnectorPart();
        for (MForm form : ((MConnection) entity).getConnectorPart().getForms()) {
            for (MInput<?> input : form.getInputs()) {
                if (input.isSensitive() && input.getValue() == null) {
                    ((MInput<Object>) input).setValue(oldForms.getInput(input.getName()).getValue());
                }
            }
        }
    }

    private MSubmission submission(long jobId) {
        find(jobs, jobId, "job");
        Long started = runs.get(jobId);
        if (started == null) {
            return new MSubmission(jobId, SubmissionStatus.NEVER_EXECUTED, -1.0);
        }
        if (started < 0) {
            return new MSubmission(jobId, SubmissionStatus.FAILED, 0.0);
        }
        long elapsed = System.currentTimeMillis() - started;
        if (elapsed < runMillis) {
            return new MSubmission(jobId, SubmissionStatus.RUNNING, (double) elapsed / runMillis);
        }
        return new MSubmission(jobId, SubmissionStatus.SUCCEEDED, 1.0);
    }
}
