/*
 * Tests ConnectionMain against one active Loader server shared by the whole class, with
 * SqoopClient used to check the results. Most runs happen in this JVM with exit turned off and
 * System.out captured; the checks look for "Failed" in that output. Runs that must show an exit
 * code start a child JVM. Connection names differ between tests because all tests share the same
 * server's stored connections.
 */
package org.apache.loader.tools.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.loader.tools.ToolTestSupport;
import org.apache.loader.tools.utils.EncryptTool;
import org.apache.loader.tools.utils.ToolConstants;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.model.MConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionMainTest {
    private static ToolTestSupport.Server server;
    private static File dir;
    private static File login;
    private static SqoopClient client;

    /**
     * Started once for the class and stopped in stopServer, so every test sees connections made by
     * the tests that ran before it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ToolTestSupport.startServer("active", 1000);
        dir = ToolTestSupport.tempDir();
        login = ToolTestSupport.loginFile(dir, server.address());
        client = new SqoopClient(server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.server.stop();
    }

    /**
     * Turns exit off before each run so main returns here, and returns what it printed.
     */
    static String run(String... args) throws Exception {
        ConnectionMain.setExitOrNot(false);
        return ToolTestSupport.capture(() -> ConnectionMain.main(args));
    }

    private static File sftpFile(String name, String ip) throws Exception {
        // Writes an SFTP connection work file whose password is "pw-" plus the name, stored
        // encrypted, e.g. "pw-sftp1" for sftp1.
        return ToolTestSupport.write(new File(dir, name + ".xml"), "<root><sqoop.connection name='" + name
                + "' type='sftp-connector'><connection.sftpServerIp>" + ip + "</connection.sftpServerIp>"
                + "<connection.sftpServerPort>22</connection.sftpServerPort><connection.sftpPassword>"
                + EncryptTool.encrypt("pw-" + name) + "</connection.sftpPassword></sqoop.connection></root>");
    }

    /**
     * Finds the connection by name among all connections on the server; returns null if none
     * matches.
     */
    private static MConnection find(String name) {
        for (MConnection connection : client.getConnections()) {
            if (connection.getName().equals(name)) {
                return connection;
            }
        }
        return null;
    }

    @Test
    public void createsFromFileAndFromOptions() throws Exception {
        String out = run("-a", "create", "-w", sftpFile("sftp1", "10.0.0.1").getPath(), "-l", login.getPath());
        assertFalse(out, out.contains("Failed"));
        // The server holds the decrypted password, while the client in the next line gets null for
        // that input.
        assertEquals("pw-sftp1", server.server.storedValue("sftp1", "connection.sftpPassword"));
        assertEquals(null, find("sftp1").getConnectorPart().getInput("connection.sftpPassword").getValue());

        // A connection can also be built from -n, -t and -P key=value options; the JSON value of
        // jdbcProperties is read back as a map.
        out = run("-a", "create", "-n", "jdbc1", "-t", "generic-jdbc-connector", "-Pconnection.jdbcDriver=org.h2.Driver",
                "-Pconnection.password=" + EncryptTool.encrypt("pw2"), "-Pconnection.jdbcProperties={\"fetch\":\"10\"}",
                "-l", login.getPath());
        assertFalse(out, out.contains("Failed"));
        MConnection jdbc = find("jdbc1");
        assertEquals("org.h2.Driver", jdbc.getConnectorPart().getInput("connection.jdbcDriver").getValue());
        assertEquals("10", ((java.util.Map<?, ?>) jdbc.getConnectorPart().getInput("connection.jdbcProperties").getValue()).get("fetch"));
        assertEquals("pw2", server.server.storedValue("jdbc1", "connection.password"));

        // A second create with an existing name is refused with "already exist." even when the
        // other values differ.
        out = run("-a", "create", "-w", sftpFile("sftp1", "10.0.0.9").getPath(), "-l", login.getPath());
        assertTrue(out, out.contains("sftp1 already exist."));
    }

    @Test
    public void updatesOnlyTheGivenValues() throws Exception {
        run("-a", "create", "-w", sftpFile("upd", "10.0.0.1").getPath(), "-l", login.getPath());
        // Only the IP is given, so the port and the stored password keep their earlier values.
        String out = run("-a", "update", "-n", "upd", "-t", "sftp-connector", "-Pconnection.sftpServerIp=10.0.0.2",
                "-l", login.getPath());
        assertFalse(out, out.contains("Failed"));
        MConnection updated = find("upd");
        assertEquals("10.0.0.2", updated.getConnectorPart().getInput("connection.sftpServerIp").getValue());
        assertEquals("22", updated.getConnectorPart().getInput("connection.sftpServerPort").getValue());
        assertEquals("pw-upd", server.server.storedValue("upd", "connection.sftpPassword"));
        assertNotNull(updated.getLastUpdateDate());

        // Repeating the same update does not change the last update date.
        run("-a", "update", "-n", "upd", "-t", "sftp-connector", "-Pconnection.sftpServerIp=10.0.0.2", "-l", login.getPath());
        assertEquals(updated.getLastUpdateDate(), find("upd").getLastUpdateDate());

        // Updating a name that does not exist creates the connection.
        run("-a", "update", "-n", "new1", "-t", "ftp-connector", "-Pconnection.ftpMode=Passive", "-l", login.getPath());
        assertEquals("Passive", find("new1").getConnectorPart().getInput("connection.ftpMode").getValue());

        run("-a", "create", "-n", "volt1", "-t", "voltdb-connector", "-Pconnection.port=21212", "-l", login.getPath());
        // An empty -P value clears the input, which then reads as null.
        out = run("-a", "update", "-n", "volt1", "-t", "voltdb-connector", "-Pconnection.port=", "-l", login.getPath());
        assertFalse(out, out.contains("Failed"));
        assertEquals(null, find("volt1").getConnectorPart().getInput("connection.port").getValue());
    }

    @Test
    public void deletesByNameAndIgnoresUnknownName() throws Exception {
        run("-a", "create", "-w", sftpFile("del", "10.0.0.1").getPath(), "-l", login.getPath());
        String out = run("-a", "delete", "-n", "del", "-t", "sftp-connector", "-l", login.getPath());
        assertFalse(out, out.contains("Failed"));
        assertEquals(null, find("del"));
        // Deleting a name that is already gone reports no failure.
        out = run("-a", "delete", "-n", "del", "-t", "sftp-connector", "-l", login.getPath());
        assertFalse(out, out.contains("Failed"));
    }

    @Test
    public void worksThroughTheActiveServer() throws Exception {
        ToolTestSupport.Server standby = ToolTestSupport.startServer("standby", 1000);
        try {
            // The standby server is listed first, yet the create still succeeds through the active
            // one.
            File haLogin = ToolTestSupport.loginFile(ToolTestSupport.tempDir(), standby.address() + "," + server.address());
            String out = run("-a", "create", "-w", sftpFile("ha1", "10.0.0.1").getPath(), "-l", haLogin.getPath());
            assertFalse(out, out.contains("Failed"));
            assertNotNull(find("ha1"));

            File standbyLogin = ToolTestSupport.loginFile(ToolTestSupport.tempDir(), standby.address());
            // With only the standby server listed, the delete fails with NOT_ACTIVE_SERVER.
            out = run("-a", "delete", "-n", "ha1", "-t", "sftp-connector", "-l", standbyLogin.getPath());
            assertTrue(out, out.contains("NOT_ACTIVE_SERVER"));
            // With this system property set to the active server's URL, the same delete succeeds
            // even though the login file lists only the standby server.
            System.setProperty(ToolConstants.LOADER_SERVER_URL_KEY, server.url());
            out = run("-a", "delete", "-n", "ha1", "-t", "sftp-connector", "-l", standbyLogin.getPath());
            assertFalse(out, out.contains("Failed"));
            assertEquals(null, find("ha1"));
        } finally {
            // Cleared in finally so later tests use their login files again.
            System.clearProperty(ToolConstants.LOADER_SERVER_URL_KEY);
            standby.server.stop();
        }
    }

    @Test
    public void helpWithTypeListsItsParameters() throws Exception {
        // --help together with -t exits with 0 and lists that type's parameters with their
        // descriptions.
        ToolTestSupport.Result result = ToolTestSupport.runJava(ConnectionMain.class.getName(), "--help", "-t", "sftp-connector");
        assertEquals(result.toString(), 0, result.exit);
        assertTrue(result.output, result.output.contains("Has the below parameters for this connection type: sftp-connector"));
        assertTrue(result.output, result.output.contains(" connection.sftpServerIp:  SFTP server IP addresses."));
    }

    @Test
    public void refusesMissingActionAndUnknownType() throws Exception {
        // In-process, a missing action is reported as OPTIONS_INVALID and not as an execution
        // failure; the child JVM run below shows that it exits with 1.
        String out = run("-n", "c", "-t", "sftp-connector");
        assertTrue(out, out.contains("OPTIONS_INVALID") && !out.contains("Failed to execute"));
        ToolTestSupport.Result noAction = ToolTestSupport.runJava(ConnectionMain.class.getName(), "-n", "c", "-t", "sftp-connector");
        assertEquals(noAction.toString(), 1, noAction.exit);
        assertTrue(noAction.output, noAction.output.contains("OPTIONS_INVALID"));
        // An unknown connection type exits with 1 and UNSUPPORT_CONNECTION_TYPE.
        ToolTestSupport.Result badType = ToolTestSupport.runJava(ConnectionMain.class.getName(), "-a", "create", "-n", "c",
                "-t", "nfs-connector", "-l", login.getPath());
        assertEquals(badType.toString(), 1, badType.exit);
        assertTrue(badType.output, badType.output.contains("UNSUPPORT_CONNECTION_TYPE"));
    }
}
