/*
 * Exercises the job tool JobMain's create, update, delete and help actions, plus JobHandler
 * lookups, against a test server. Setup creates one sftp connection and two generic-jdbc
 * connections through ConnectionMain. A SqoopClient on the same server then reads the stored jobs
 * back, so the assertions check what was persisted and not only what was printed. run appends the
 * shared login file to each in-process call. Cases that need an exit code go through runJava in a
 * separate JVM. Tests share the server, so each test uses its own job names.
 */
package org.apache.loader.tools.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.apache.loader.tools.ToolTestSupport.value;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.ToolTestSupport;
import org.apache.loader.tools.connection.ConnectionMain;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.model.MConnection;
import org.apache.sqoop.model.MJob;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JobMainTest {
    private static ToolTestSupport.Server server;
    private static File dir;
    private static File login;
    private static SqoopClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ToolTestSupport.startServer("active", 1000);
        dir = ToolTestSupport.tempDir();
        login = ToolTestSupport.loginFile(dir, server.address());
        client = new SqoopClient(server.url());
        // s1 serves the connection-type mismatch cases, and j1 and j2 let an update move a job
        // between two connections of the same type.
        connection("s1", "sftp-connector");
        connection("j1", "generic-jdbc-connector");
        connection("j2", "generic-jdbc-connector");
    }

    private static void connection(String name, String type) throws Exception {
        ConnectionMain.setExitOrNot(false);
        ConnectionMain.main(new String[] {"-a", "create", "-n", name, "-t", type, "-l", login.getPath()});
    }

    @AfterClass
    public static void stopServer() {
        server.server.stop();
    }

    /**
     * Copies the caller's arguments into an array two slots longer and puts "-l" and the login
     * path last. For example, the four arguments -a delete -n x become six, so callers pass only
     * the action-specific options.
     */
    static String run(String... args) throws Exception {
        String[] all = new String[args.length + 2];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "-l";
        all[args.length + 1] = login.getPath();
        JobMain.setExitOrNot(false);
        return ToolTestSupport.capture(() -> JobMain.main(all));
    }

    /**
     * Linear search of the server's connections by name, returning -1 when none matches so that a
     * comparing assertion fails instead of throwing.
     */
    private static long connectionId(String name) {
        for (MConnection connection : client.getConnections()) {
            if (connection.getName().equals(name)) {
                return connection.getPersistenceId();
            }
        }
        return -1;
    }

    /**
     * Creates a JDBC IMPORT job on j1 with queue q1, a trans file holding {"steps":[]}, schema S,
     * table T1 and 2 extractors; later tests check these values back after update and lookup.
     */
    private static String createJdbcImport(String name) throws Exception {
        return run("-a", "create", "-n", name, "-t", "IMPORT", "-ct", "generic-jdbc-connector", "-cn", "j1", "--queue", "q1",
                "--trans", ToolTestSupport.write(new File(dir, name + ".json"), "{\"steps\":[]}").getPath(),
                "-Ptable.schemaName=S", "-Ptable.tableName=T1", "-Pthrottling.extractors=2");
    }

    @Test
    public void createsImportFromFileAndExportFromCommandLine() throws Exception {
        File trans = ToolTestSupport.write(new File(dir, "imp1.json"), "{\"hops\":[],\"steps\":[]}");
        // The whole job is described by an XML work file. Attributes of sqoop.job carry name,
        // type, queue and priority. data.source carries the connection and connector inputs, and
        // hadoop.source carries the storage type and framework inputs. sqoop.job.trans.file points
        // at the trans JSON, and the file's content, not its path, ends up stored.
        File work = ToolTestSupport.write(new File(dir, "imp1.xml"), "<root><sqoop.job name='imp1' type='IMPORT' "
                + "queue='q1' priority='HIGH'><data.source connectionType='sftp-connector' connectionName='s1'>"
                + "<file.inputPath>/in/a.txt</file.inputPath><file.isCompressive>true</file.isCompressive></data.source>"
                + "<hadoop.source storageType='HDFS'><output.outputDirectory>/out</output.outputDirectory>"
                + "<throttling.extractors>3</throttling.extractors></hadoop.source>"
                + "<sqoop.job.trans.file>" + trans + "</sqoop.job.trans.file></sqoop.job></root>");
        String out = run("-a", "create", "-w", work.getPath());
        assertFalse(out, out.contains("Failed"));
        MJob imp = client.getJob("imp1");
        assertEquals(connectionId("s1"), imp.getConnectionId());
        assertEquals("/in/a.txt", value(imp, "file.inputPath"));
        assertEquals(true, value(imp, "file.isCompressive"));
        assertEquals("/out", value(imp, "output.outputDirectory"));
        // The extractor count from the XML text comes back as the integer 3.
        assertEquals(3, value(imp, "throttling.extractors"));
        // The storageType attribute of hadoop.source is stored in the output.storageType input.
        assertEquals("HDFS", value(imp, "output.storageType"));
        assertEquals("{\"hops\":[],\"steps\":[]}", imp.getTrans());
        assertEquals("q1", imp.getJobQueue());
        assertEquals("HIGH", imp.getQueuePriority());

        // The command-line form of a create: each -P sets one input, and for an EXPORT
        // --storageType fills input.sourceType.
        out = run("-a", "create", "-n", "exp1", "-t", "EXPORT", "-ct", "generic-jdbc-connector", "-cn", "j1",
                "--storageType", "HBase", "-Ptable.tableName=T1", "-Pinput.inputDirectory=/in");
        assertFalse(out, out.contains("Failed"));
        MJob exp = client.getJob("exp1");
        assertEquals(MJob.Type.EXPORT, exp.getType());
        assertEquals("T1", value(exp, "table.tableName"));
        assertEquals("HBase", value(exp, "input.sourceType"));
        assertEquals("/in", value(exp, "input.inputDirectory"));
        // Without --queue or a priority, the job gets queue default and priority NORMAL.
        assertEquals("default", exp.getJobQueue());
        assertEquals("NORMAL", exp.getQueuePriority());

        // Creating an existing name again is reported as already existing.
        out = run("-a", "create", "-n", "exp1", "-t", "EXPORT", "-ct", "generic-jdbc-connector", "-cn", "j1");
        assertTrue(out, out.contains("exp1 already exist."));
    }

    @Test
    public void refusesMissingOrMismatchedConnectionAndUnknownKey() throws Exception {
        String out = run("-a", "create", "-n", "bad1");
        // With no type or connection, the options are rejected before any execution starts, so no
        // "Failed to execute" message appears.
        assertTrue(out, out.contains("OPTIONS_INVALID") && !out.contains("Failed to execute"));
        out = run("-a", "create", "-n", "bad1", "-t", "IMPORT", "-ct", "generic-jdbc-connector", "-cn", "nope");
        assertTrue(out, out.contains("CONNECTION_NOT_FOUND"));
        // s1 is an sftp connection, so pairing it with connector type generic-jdbc-connector is a
        // mismatch.
        out = run("-a", "create", "-n", "bad1", "-t", "IMPORT", "-ct", "generic-jdbc-connector", "-cn", "s1");
        assertTrue(out, out.contains("CONNECTION_NOT_MATCH"));

        // A key the JDBC connector does not have, file.inputPath, fails with INVALID_CONFIG and
        // exit code 1; a separate JVM is used so the exit code can be observed.
        ToolTestSupport.Result result = ToolTestSupport.runJava(JobMain.class.getName(), "-a", "create", "-n", "bad1",
                "-t", "IMPORT", "-ct", "generic-jdbc-connector", "-cn", "j1", "-Pfile.inputPath=/in", "-l", login.getPath());
        assertEquals(result.toString(), 1, result.exit);
        assertTrue(result.output, result.output.contains("INVALID_CONFIG"));
    }

    @Test
    public void updatesOnlyTheGivenValues() throws Exception {
        createJdbcImport("upd1");
        // Only table.tableName is given; the checks below show that schema, extractors, queue and
        // trans keep the values createJdbcImport set.
        String out = run("-a", "update", "-n", "upd1", "-t", "IMPORT", "-ct", "generic-jdbc-connector",
                "-Ptable.tableName=T2");
        assertFalse(out, out.contains("Failed"));
        MJob job = client.getJob("upd1");
        assertEquals("T2", value(job, "table.tableName"));
        assertEquals("S", value(job, "table.schemaName"));
        assertEquals(2, value(job, "throttling.extractors"));
        assertEquals("q1", job.getJobQueue());
        assertEquals("{\"steps\":[]}", job.getTrans());

        // Re-applying identical values with the same trans file leaves the last update date
        // unchanged.
        run("-a", "update", "-n", "upd1", "-t", "IMPORT", "-ct", "generic-jdbc-connector", "-Ptable.tableName=T2",
                "--trans", new File(dir, "upd1.json").getPath());
        assertEquals(job.getLastUpdateDate(), client.getJob("upd1").getLastUpdateDate());

        // Changing an existing job's connector type is refused. Moving it to another connection of
        // the same type (j2) is accepted and keeps its inputs.
        out = run("-a", "update", "-n", "upd1", "-t", "IMPORT", "-ct", "sftp-connector", "-cn", "s1");
        assertTrue(out, out.contains("UNSUPPORT_CONNECTION_CHANGE"));
        run("-a", "update", "-n", "upd1", "-t", "IMPORT", "-ct", "generic-jdbc-connector", "-cn", "j2");
        assertEquals(connectionId("j2"), client.getJob("upd1").getConnectionId());
        assertEquals("T2", value(client.getJob("upd1"), "table.tableName"));

        // Builds a long trans string of a repeated non-ASCII letter, written in the platform
        // charset, to check that it comes back unchanged.
        String trans = "{\"note\":\"" + StringUtils.repeat("\u00e9", 1100) + "\"}";
        File big = new File(dir, "big.json");
        Files.write(big.toPath(), trans.getBytes(Charset.defaultCharset()));
        // An empty value after "=" clears the input, so throttling.extractors reads back as null.
        run("-a", "update", "-n", "upd1", "-t", "IMPORT", "-ct", "generic-jdbc-connector", "--trans", big.getPath(),
                "-Pthrottling.extractors=");
        assertEquals(trans, client.getJob("upd1").getTrans());
        assertNull(value(client.getJob("upd1"), "throttling.extractors"));

        // upd2 was never created, yet an update that names a connection leaves a stored job with
        // the given table.
        run("-a", "update", "-n", "upd2", "-t", "IMPORT", "-ct", "generic-jdbc-connector", "-cn", "j1",
                "-Ptable.tableName=T3");
        assertEquals("T3", value(client.getJob("upd2"), "table.tableName"));
    }

    @Test
    public void deletesByNameAndIgnoresUnknownName() throws Exception {
        createJdbcImport("del1");
        String out = run("-a", "delete", "-n", "del1", "-t", "IMPORT", "-ct", "generic-jdbc-connector");
        assertFalse(out, out.contains("Failed"));
        // After the delete, the handler maps the name to INVALID_JOB_ID, and deleting the same
        // name again prints no failure.
        assertEquals(JobHandler.INVALID_JOB_ID, JobHandler.getInstance().getJobIDByName("del1"));
        out = run("-a", "delete", "-n", "del1", "-t", "IMPORT", "-ct", "generic-jdbc-connector");
        assertFalse(out, out.contains("Failed"));
    }

    @Test
    public void helpWithJobTypeAndConnectionTypeListsItsKeys() throws Exception {
        // --help with a job type and connector type prints that pair's input keys, each after a
        // space, and exits 0. telnet-connector is rejected with UNSUPPORT_JOB_TYPE and exit 1.
        ToolTestSupport.Result result = ToolTestSupport.runJava(JobMain.class.getName(),
                "--help", "-t", "EXPORT", "-ct", "generic-jdbc-connector");
        assertEquals(result.toString(), 0, result.exit);
        assertTrue(result.output, result.output.contains(" table.tableName") && result.output.contains(" input.inputDirectory"));

        result = ToolTestSupport.runJava(JobMain.class.getName(), "--help", "-t", "IMPORT", "-ct", "telnet-connector");
        assertEquals(result.toString(), 1, result.exit);
        assertTrue(result.output, result.output.contains("UNSUPPORT_JOB_TYPE"));
    }

    @Test
    public void getJobGivesTheStoredJobOfItsOwnType() throws Exception {
        createJdbcImport("get1");
        // JobHandler returns a DJob whose connector and framework values are strings. Here
        // extractors is "2", while value() on the MJob gives the integer 2, and unset inputs such
        // as table.sql are null.
        DJob job = JobHandler.getInstance().getJob("get1");
        assertEquals("get1", job.getJobName());
        assertEquals(MJob.Type.IMPORT, job.getJobType());
        assertEquals("T1", job.getConnectorValue().get("table.tableName"));
        assertEquals("2", job.getFrameworkValue().get("throttling.extractors"));
        assertEquals("q1", job.getQueue());
        assertNull(job.getConnectorValue().get("table.sql"));
    }
}
