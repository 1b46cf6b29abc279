/*
 * Tests for the HQL command-line tools. Each tool runs in a child JVM with -l and a login file
 * appended to its arguments, and with the Hive driver's data folder set to a per-test directory.
 * query then opens a JDBC connection in this JVM on the same data folder and reads one value back.
 * This lets each test check exit codes and also the tables left behind.
 */
package org.apache.loader.tools.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.hive.jdbc.HiveDriver;
import org.apache.loader.tools.ToolTestSupport;
import org.junit.Before;
import org.junit.Test;

public class HqlToolsTest {
    private File dir;
    private File login;

    @Before
    public void setUp() throws Exception {
        dir = ToolTestSupport.tempDir();
        login = ToolTestSupport.loginFile(dir, "127.0.0.1:1");
    }

    private ToolTestSupport.Result run(Class<?> tool, String... args) throws Exception {
        // Copies the caller's arguments and adds "-l <login file>" at the end, which every tool
        // run here takes.
        String[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = "-l";
        all[args.length + 1] = login.getPath();
        // Sets the Hive driver's data folder in the child to this test's dir/hive.
        return ToolTestSupport.runJava(null, Arrays.asList("-D" + HiveDriver.DIR_PROPERTY + "=" + dir + "/hive"),
                tool.getName(), all);
    }

    private File hql(String name, String text) throws Exception {
        return ToolTestSupport.write(new File(dir, name), text);
    }

    private String query(String sql) throws Exception {
        // Uses the same data folder as the child runs, so queries see the tables those runs
        // created.
        System.setProperty(HiveDriver.DIR_PROPERTY, dir + "/hive");
        Class.forName(HQLExecutor.DEFAULT_JDBC_DRIVER);
        try (Connection conn = DriverManager.getConnection(HQLExecutor.generateUrlStr("127.0.0.1:2181", null, null));
                Statement statement = conn.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            // Moves to the first row and returns its first column as text.
            rs.next();
            return rs.getString(1);
        }
    }

    @Test
    public void hqlExecutorRunsEveryStatementInOrder() throws Exception {
        // The first INSERT spans two lines, so the statements are split on ';' and not on
        // newlines; three statements run, two rows go in, and COUNT gives 2.
        File file = hql("load.hql", "CREATE TABLE t1 (id INT, name VARCHAR(10));\nINSERT INTO t1\n VALUES (1, 'a');\n"
                + "INSERT INTO t1 VALUES (2, 'b');\n");
        ToolTestSupport.Result result = run(HQLExecutor.class, "-e", file.getPath());
        assertEquals(result.toString(), 0, result.exit);
        assertEquals("2", query("SELECT COUNT(*) FROM t1"));

        // A statement on a missing table makes the tool exit with 1.
        result = run(HQLExecutor.class, "-e", hql("bad.hql", "INSERT INTO nosuch VALUES (1);").getPath());
        assertEquals(result.toString(), 1, result.exit);
    }

    @Test
    public void csvToOrcFormatRunsItsFileAndSkipsAMissingOne() throws Exception {
        // A missing HQL file is not an error: the tool exits with 0, and no data folder is created
        // because nothing ran.
        ToolTestSupport.Result result = run(CsvToOrcFormat.class, "-e", new File(dir, "absent.hql").getPath());
        assertEquals(result.toString(), 0, result.exit);
        assertFalse(new File(dir, "hive").exists());

        // Two statements on one line, separated only by ';'.
        result = run(CsvToOrcFormat.class, "-e", hql("orc.hql", "CREATE TABLE t2 (id INT);INSERT INTO t2 VALUES (7);").getPath());
        assertEquals(result.toString(), 0, result.exit);
        assertEquals("7", query("SELECT id FROM t2"));
    }

    @Test
    public void cleanTmpPathDropsTheTablesAndRemovesThePath() throws Exception {
        run(HQLExecutor.class, "-e", hql("tmp.hql", "CREATE TABLE tmp_a (id INT);CREATE TABLE tmp_b (id INT);").getPath());
        File csv = ToolTestSupport.write(new File(dir, "csv/part-0"), "1\n").getParentFile();
        // This work file has no formatter.properties, so CleanTmpPath leaves both the CSV folder
        // and the tmp tables alone and still exits with 0.
        File noFormatter = ToolTestSupport.write(new File(dir, "plain.xml"), "<root><sqoop.job name='j'/></root>");
        ToolTestSupport.Result result = run(CleanTmpPath.class, "-w", noFormatter.getPath());
        assertEquals(result.toString(), 0, result.exit);
        assertTrue(csv.exists());
        // The pattern is upper case because the unquoted names tmp_a and tmp_b are listed in upper
        // case in the catalog.
        assertEquals("2", query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'TMP_%'"));

        // Lists both tables with ';', as in the adapter's work file, and points csv.output.path at
        // the folder created above.
        File work = ToolTestSupport.write(new File(dir, "work.xml"), "<root><formatter.properties><csv.output.path>"
                + csv + "</csv.output.path><temp.output.table>tmp_a;tmp_b</temp.output.table></formatter.properties></root>");
        result = run(CleanTmpPath.class, "-w", work.getPath());
        assertEquals(result.toString(), 0, result.exit);
        // The folder and its part file are removed, and both tables are dropped.
        assertFalse(csv.exists());
        assertEquals("0", query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'TMP_%'"));
    }
}
