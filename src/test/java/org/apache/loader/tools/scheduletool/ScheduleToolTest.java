/*
 * Runs the schedule tool in a separate JVM, with the schedule-tool directory as its working
 * directory, against a test server. The server holds one sftp IMPORT job "daily" whose input path
 * lies in the temp directory. Each run rewrites schedule.properties and job.properties there and
 * hands both to the tool as system properties. job.properties builds the day's file name from a
 * prefix, a date shifted by date.day and a suffix. The test then reads the job and its submission
 * status back through SqoopClient.
 */
package org.apache.loader.tools.scheduletool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.apache.loader.tools.ToolTestSupport;
import org.apache.loader.tools.connection.ConnectionMain;
import org.apache.loader.tools.job.JobMain;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.model.MJob;
import org.apache.sqoop.submission.SubmissionStatus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScheduleToolTest {
    private static ToolTestSupport.Server server;
    private static SqoopClient client;
    private static File dir;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ToolTestSupport.startServer("active", 1000);
        client = new SqoopClient(server.url());
        dir = ToolTestSupport.tempDir();
        String login = ToolTestSupport.loginFile(dir, server.address()).getPath();
        ConnectionMain.setExitOrNot(false);
        ConnectionMain.main(new String[] {"-a", "create", "-n", "s1", "-t", "sftp-connector", "-l", login});
        JobMain.setExitOrNot(false);
        JobMain.main(new String[] {"-a", "create", "-n", "daily", "-t", "IMPORT", "-ct", "sftp-connector", "-cn", "s1",
            "-Pfile.inputPath=" + dir + "/in_old.txt", "-Pfile.fileFilter=*", "-l", login});
    }

    @AfterClass
    public static void stopServer() {
        server.server.stop();
    }

    private static ToolTestSupport.Result schedule(String jobName, String... args) throws Exception {
        // The default run includes a krb5.conf.file line; scheduleWithKrb5 with an empty line
        // checks that the tool also runs without one.
        return scheduleWithKrb5("krb5.conf.file=/etc/krb5.conf\n", jobName, args);
    }

    private static ToolTestSupport.Result scheduleWithKrb5(String krb5Line, String jobName, String... args) throws Exception {
        File scheduleConf = ToolTestSupport.write(new File(dir, "schedule.properties"), "server.url=" + server.address()
                + "\nauthentication.type=simple\nauthentication.user=tester\n" + krb5Line);
        // With date.day=-1 and yyyyMMdd, the argument 20140522 selects in_20140521.txt. With
        // iscompressed=true, the test supplies only the .gz form of that file.
        File jobConf = ToolTestSupport.write(new File(dir, "job.properties"), "job.jobName=" + jobName
                + "\nfile.filter=false\nfile.fileName.prefix=in_\nfile.fileName.posfix=.txt\ndate.day=-1"
                + "\nfile.date.format=yyyyMMdd\nparameter.date.format=yyyyMMdd\nfile.format.iscompressed=true"
                + "\nstorage.type=HDFS\n");
        return ToolTestSupport.runJava(new File(ToolTestSupport.TOOLS_HOME, "schedule-tool"),
                Arrays.asList("-Dschedule.conf=" + scheduleConf, "-Djob.conf=" + jobConf),
                ScheduleTool.class.getName(), args);
    }

    @Test
    public void repointsRunsAndCleansUpTheDaysFile() throws Exception {
        // Only the gzip file exists before the run.
        File gz = new File(dir, "in_20140521.txt.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write("1,a\n".getBytes("UTF-8"));
        }

        // The arguments are the date and the output directory.
        ToolTestSupport.Result result = schedule("daily", "20140522", "/user/loader/out");

        assertEquals(result.toString(), 0, result.exit);
        MJob job = client.getJob("daily");
        // After the run, the job points at the uncompressed name, that name is absent from disk
        // and the gzip file is kept.
        assertEquals(dir + "/in_20140521.txt", job.getConnectorPart().getInput("file.inputPath").getValue());
        assertEquals("/user/loader/out", job.getFrameworkPart().getInput("output.outputDirectory").getValue());
        assertEquals(SubmissionStatus.SUCCEEDED, client.getSubmissionStatus(job.getPersistenceId()).getStatus());
        assertFalse(new File(dir, "in_20140521.txt").exists());
        assertTrue(gz.exists());

        // A run with no krb5 line still exits 0 and repoints the output directory.
        assertEquals(0, scheduleWithKrb5("", "daily", "20140522", "/user/loader/out2").exit);
        assertEquals("/user/loader/out2", client.getJob("daily").getFrameworkPart().getInput("output.outputDirectory").getValue());
    }

    @Test
    public void failsOnBadDateOrUnknownJob() throws Exception {
        // A date not in yyyyMMdd form and a job name the server lacks each make the tool exit 1.
        assertEquals(1, schedule("daily", "yesterday", "/user/loader/out").exit);
        assertEquals(1, schedule("nope", "20140522", "/user/loader/out").exit);
    }
}
