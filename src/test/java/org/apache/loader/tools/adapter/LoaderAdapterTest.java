/*
 * Tests the LoaderAdapter command end to end. workFile builds an H2 source table and fills in the
 * shipped template's placeholders, and the adapter runs in a child JVM. The first test checks the
 * trans JSON and the HQL, then creates the connection and the job on a local server from those
 * files. It then checks that the server's job carries the same trans text, CSV folder and table.
 * The second test checks that an unmapped column type and a missing -w both end with exit 1.
 */
package org.apache.loader.tools.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.loader.tools.ToolTestSupport;
import org.apache.loader.tools.connection.ConnectionMain;
import org.apache.loader.tools.job.JobMain;
import org.apache.loader.tools.utils.EncryptTool;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.model.MJob;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

public class LoaderAdapterTest {

    /** A work file made from the shipped template, naming a new H2 table of the given columns. */
    private File workFile(File dir, String columns) throws Exception {
        // H2 keeps the database file in the test folder, so each test gets its own new ORDERS
        // table.
        String url = "jdbc:h2:" + dir + "/source";
        try (Connection conn = DriverManager.getConnection(url, "sa", "pw"); Statement statement = conn.createStatement()) {
            statement.execute("CREATE TABLE ORDERS (" + columns + ")");
        }
        String template = ToolTestSupport.read(new File(ToolTestSupport.TOOLS_HOME, "tools-config/db-to-orc-template.xml"));
        // Replaces the template's JDBC URL, password and CSV folder placeholders. The password is
        // encrypted with EncryptTool so that the adapter's decrypt recovers "pw" for the login
        // above.
        return ToolTestSupport.write(new File(dir, "work.xml"), template.replace("jdbc:h2:/tmp/loader-example/source", url)
                .replace("ENCRYPTED_PASSWORD", EncryptTool.encrypt("pw")).replace("/tmp/loader-example/csv", dir + "/csv"));
    }

    @Test
    public void generatesTheThreeFilesThatJobMainTakes() throws Exception {
        File dir = ToolTestSupport.tempDir();
        // The four columns cover integer, string, decimal and timestamp types.
        File work = workFile(dir, "ID INT, NAME VARCHAR(20), PRICE DECIMAL(10,2), CREATED TIMESTAMP");
        File out = new File(dir, "out");

        // Runs in a child JVM because LoaderAdapter.main always calls System.exit.
        ToolTestSupport.Result result = ToolTestSupport.runJava(LoaderAdapter.class.getName(), "-w", work.getPath(),
                "-o", out.getPath());

        assertEquals(result.toString(), 0, result.exit);
        JSONObject trans = (JSONObject) JSONValue.parse(ToolTestSupport.read(new File(out, "sqoop-trans.json")));
        assertEquals(1, ((JSONArray) trans.get("hops")).size());
        JSONObject output = (JSONObject) ((JSONArray) trans.get("steps")).get(1);
        assertEquals("org.apache.sqoop.steps.csvtrans.FileOutput", output.get("class"));
        JSONObject price = (JSONObject) ((JSONArray) output.get("fields")).get(2);
        assertEquals("PRICE", price.get("field_name"));
        // PRICE is the third column, so its 1-based position is 3.
        assertEquals(3L, price.get("position"));
        assertEquals("DECIMAL", price.get("type"));
        String hql = ToolTestSupport.read(new File(out, "csv-to-orc.hql"));
        // The Hive types do not copy the H2 declarations: VARCHAR(20) becomes STRING and
        // DECIMAL(10,2) becomes DECIMAL (22, 10), as getSqlTypeString produces them.
        assertTrue(hql, hql.startsWith("CREATE EXTERNAL TABLE IF NOT EXISTS orders_tmp (ID INT, NAME STRING, "
                + "PRICE DECIMAL (22, 10), CREATED TIMESTAMP) ROW FORMAT DELIMITED FIELDS TERMINATED BY '\\001'"));
        assertTrue(hql, hql.contains("LOCATION '" + dir + "/csv';\nINSERT INTO TABLE orders_orc SELECT * FROM orders_tmp;"));

        ToolTestSupport.Server server = ToolTestSupport.startServer("active", 1000);
        try {
            String login = ToolTestSupport.loginFile(dir, server.address()).getPath();
            // With exit turned off, main returns, so ConnectionMain and JobMain run inside this
            // JVM against the server.
            ConnectionMain.setExitOrNot(false);
            // The connection is created from the original work file before the job is created from
            // the generated sqoop-job.xml.
            ConnectionMain.main(new String[] {"-a", "create", "-w", work.getPath(), "-l", login});
            JobMain.setExitOrNot(false);
            JobMain.main(new String[] {"-a", "create", "-w", new File(out, "sqoop-job.xml").getPath(), "-l", login});
            MJob job = new SqoopClient(server.url()).getJob("db_to_orc_example");
            // The server stores the trans text exactly as the adapter wrote it.
            assertEquals(ToolTestSupport.read(new File(out, "sqoop-trans.json")), job.getTrans());
            // buildJob set this output directory to the template's CSV path, which was replaced
            // with dir/csv.
            assertEquals(dir + "/csv", job.getFrameworkPart().getInput("output.outputDirectory").getValue());
            assertEquals("ORDERS", job.getConnectorPart().getInput("table.tableName").getValue());
        } finally {
            server.server.stop();
        }
    }

    @Test
    public void refusesAnUnmappedColumnTypeAndAMissingWorkFile() throws Exception {
        File dir = ToolTestSupport.tempDir();
        // A BLOB column has no mapped type, so the run must end while the trans is being built.
        File work = workFile(dir, "ID INT, DOC BLOB");
        ToolTestSupport.Result result = ToolTestSupport.runJava(LoaderAdapter.class.getName(), "-w", work.getPath());
        assertEquals(result.toString(), 1, result.exit);
        assertTrue(result.output, result.output.contains("UNSUPPORT_DATA_TYPE"));
        // Nothing is written to the test folder when the run fails.
        assertFalse(new File(dir, "sqoop-job.xml").exists());

        // Without -w, option parsing fails; the usage is printed and the exit code is 1.
        result = ToolTestSupport.runJava(LoaderAdapter.class.getName(), "-o", dir.getPath());
        assertEquals(result.toString(), 1, result.exit);
        assertTrue(result.output, result.output.contains("usage:"));
    }
}
