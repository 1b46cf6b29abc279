/*
 * Exercises the submission tool SubmissionMain against a test server through its status, start,
 * stop and isrunning actions. Class setup starts the server and creates one sftp connection "s1"
 * through ConnectionMain, and each test first creates its own IMPORT job on that connection
 * through JobMain. Most calls run main in-process after setExitOrNot(false) and check the captured
 * output. isrunning is launched in a separate JVM through runJava so that its exit code can be
 * asserted. All tests share one server and login file, so each uses a job name no other test uses.
 */
package org.apache.loader.tools.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.loader.tools.ToolTestSupport;
import org.apache.loader.tools.connection.ConnectionMain;
import org.apache.loader.tools.job.JobMain;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SubmissionMainTest {
    /**
     * The same value is passed to the server at startup and slept after a start before a finished
     * run is expected, so the SUCCEEDED and exit-1 assertions depend on the two uses staying
     * equal.
     */
    private static final long RUN_MILLIS = 3000;
    private static ToolTestSupport.Server server;
    private static File login;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ToolTestSupport.startServer("active", RUN_MILLIS);
        login = ToolTestSupport.loginFile(ToolTestSupport.tempDir(), server.address());
        ConnectionMain.setExitOrNot(false);
        // Every job created below names this connection, so it must exist before any test runs.
        ConnectionMain.main(new String[] {"-a", "create", "-n", "s1", "-t", "sftp-connector", "-l", login.getPath()});
    }

    @AfterClass
    public static void stopServer() {
        server.server.stop();
    }

    private static void job(String name) {
        JobMain.setExitOrNot(false);
        JobMain.main(new String[] {"-a", "create", "-n", name, "-t", "IMPORT", "-ct", "sftp-connector", "-cn", "s1",
            "-l", login.getPath()});
    }

    /**
     * Adds the shared login file to the action and job name and returns what SubmissionMain
     * printed.
     */
    static String run(String action, String job) throws Exception {
        SubmissionMain.setExitOrNot(false);
        return ToolTestSupport.capture(() -> SubmissionMain.main(new String[] {"-a", action, "-n", job, "-l", login.getPath()}));
    }

    @Test
    public void statusFollowsTheRun() throws Exception {
        job("status1");
        assertTrue(run("status", "status1").contains("Status:   NEVER_EXECUTED"));
        assertTrue(run("start", "status1").contains("Start job success."));
        String out = run("status", "status1");
        assertTrue(out, out.contains("Job:      status1") && out.contains("Status:   RUNNING"));
        // Waits out the run length given to the server, so the next status shows the finished run
        // with progress 1.0.
        Thread.sleep(RUN_MILLIS);
        out = run("status", "status1");
        assertTrue(out, out.contains("Status:   SUCCEEDED") && out.contains("Progress: 1.0"));
    }

    @Test
    public void startWhileRunningStillReportsSuccess() throws Exception {
        job("start1");
        run("start", "start1");
        String out = run("start", "start1");
        assertTrue(out, out.contains("Start job success."));
    }

    @Test
    public void isrunningExitsByTheRunState() throws Exception {
        job("running1");
        run("start", "running1");
        ToolTestSupport.Result running = ToolTestSupport.runJava(SubmissionMain.class.getName(), "-a", "isrunning",
                "-n", "running1", "-l", login.getPath());
        // isrunning reports through its exit code, 0 while the job runs and 1 once it has
        // finished.
        assertEquals(running.toString(), 0, running.exit);
        assertTrue(running.output, running.output.contains("Job is running."));
        Thread.sleep(RUN_MILLIS);
        ToolTestSupport.Result done = ToolTestSupport.runJava(SubmissionMain.class.getName(), "-a", "isrunning",
                "-n", "running1", "-l", login.getPath());
        assertEquals(done.toString(), 1, done.exit);
        assertTrue(done.output, done.output.contains("Job is not running."));
    }

    @Test
    public void stopEndsTheRunFailed() throws Exception {
        job("stop1");
        run("start", "stop1");
        assertTrue(run("stop", "stop1").contains("Stop job success."));
        // A stopped run reads FAILED, not a separate stopped state.
        assertTrue(run("status", "stop1").contains("Status:   FAILED"));
    }

    @Test
    public void unknownJobFails() throws Exception {
        // A job name that was never created gives JOB_NOT_FOUND for status and a failure message
        // for start and stop.
        assertTrue(run("status", "nope").contains("JOB_NOT_FOUND"));
        assertTrue(run("start", "nope").contains("Start job failure."));
        assertTrue(run("stop", "nope").contains("Stop job failure."));
    }
}
