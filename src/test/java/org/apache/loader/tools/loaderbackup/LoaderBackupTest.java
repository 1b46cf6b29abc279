/*
 * Runs the LoaderBackup tool in a separate JVM against a test server holding one sftp EXPORT job
 * "bk". That job's output path lists two directories separated by ';'. Each run gets a fresh tools
 * home containing a backup.properties, which names the server, simple authentication and the job
 * id, and a log4j.properties copied from the real tools home. Afterwards the test reads the job
 * and its submission back through SqoopClient.
 */
package org.apache.loader.tools.loaderbackup;

import static org.apache.loader.tools.ToolTestSupport.value;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.apache.loader.tools.ToolTestSupport;
import org.apache.loader.tools.connection.ConnectionMain;
import org.apache.loader.tools.job.JobMain;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.model.MJob;
import org.apache.sqoop.submission.SubmissionStatus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoaderBackupTest {
    private static ToolTestSupport.Server server;
    private static SqoopClient client;
    private static long jobId;

    @BeforeClass
    public static void startServer() throws Exception {
        // The tests check for SUCCEEDED right after the tool exits, with no wait, under this 0
        // setting.
        server = ToolTestSupport.startServer("active", 0);
        client = new SqoopClient(server.url());
        String login = ToolTestSupport.loginFile(ToolTestSupport.tempDir(), server.address()).getPath();
        ConnectionMain.setExitOrNot(false);
        ConnectionMain.main(new String[] {"-a", "create", "-n", "s1", "-t", "sftp-connector", "-l", login});
        JobMain.setExitOrNot(false);
        JobMain.main(new String[] {"-a", "create", "-n", "bk", "-t", "EXPORT", "-ct", "sftp-connector", "-cn", "s1",
            "-Pfile.outputPath=/backup/a/old;/backup/b/old", "-l", login});
        jobId = client.getJob("bk").getPersistenceId();
    }

    @AfterClass
    public static void stopServer() {
        server.server.stop();
    }

    private static ToolTestSupport.Result backup(String jobIdValue, String... args) throws Exception {
        File home = ToolTestSupport.tempDir();
        ToolTestSupport.write(new File(home, "loader-backup/conf/backup.properties"), "server.url=" + server.address()
                + "\nauthentication.type=simple\nauthentication.user=tester\njob.jobId=" + jobIdValue + "\n");
        ToolTestSupport.write(new File(home, "loader-backup/conf/log4j.properties"), ToolTestSupport.read(
                new File(ToolTestSupport.TOOLS_HOME, "loader-backup/conf/log4j.properties")));
        // tools.home.path points the tool at the temp home, so it reads the properties written
        // just above.
        return ToolTestSupport.runJava(null, Arrays.asList("-Dtools.home.path=" + home), LoaderBackup.class.getName(), args);
    }

    @Test
    public void pointsTheJobAtTheBackupAndRunsIt() throws Exception {
        // Given only an input directory, its last component run7 replaces the last component of
        // every output path, so /backup/a/old;/backup/b/old becomes /backup/a/run7;/backup/b/run7.
        // The input directory is stored as given.
        ToolTestSupport.Result result = backup(String.valueOf(jobId), "/data/backup/run7");
        assertEquals(result.toString(), 0, result.exit);
        MJob job = client.getJob(jobId);
        assertEquals("/backup/a/run7;/backup/b/run7", value(job, "file.outputPath"));
        assertEquals("/data/backup/run7", value(job, "input.inputDirectory"));
        assertEquals(SubmissionStatus.SUCCEEDED, client.getSubmissionStatus(jobId).getStatus());
    }

    @Test
    public void takesTheOutputPathsGiven() throws Exception {
        // A second argument is stored as the output path unchanged.
        ToolTestSupport.Result result = backup(String.valueOf(jobId), "/data/backup/run8", "/x/run8;/y/run8");
        assertEquals(result.toString(), 0, result.exit);
        assertEquals("/x/run8;/y/run8", value(client.getJob(jobId), "file.outputPath"));
    }

    @Test
    public void failsWithoutArgumentOrJobId() throws Exception {
        // Both a missing input-directory argument and a blank job id make the tool exit 1.
        assertEquals(1, backup(String.valueOf(jobId)).exit);
        assertEquals(1, backup(" ", "/data/backup/run9").exit);
    }
}
