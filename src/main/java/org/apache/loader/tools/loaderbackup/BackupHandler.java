/*
 * Runs a backup through a Sqoop loader server. It takes a backup path and optional output paths,
 * reads server and login settings from a properties file, and connects to the first server that
 * reports itself active. It then rewrites a stored job's output path and input directory, starts
 * the job and polls until it succeeds or fails. execute calls validateParameter, init, submitJob
 * and checkJobStatus in that order, because each step reads fields the one before filled in, such
 * as outChildPath, client and jid. Any exception on the way is logged and returned as false.
 */
package org.apache.loader.tools.loaderbackup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.utils.EncryptTool;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.client.request.HealthRequest;
import org.apache.sqoop.common.SqoopException;
import org.apache.sqoop.model.MJob;
import org.apache.sqoop.model.MJobForms;
import org.apache.sqoop.model.MSubmission;
import org.apache.sqoop.model.transformation.HealthBean;
import org.apache.sqoop.submission.SubmissionStatus;
import org.apache.sqoop.validation.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupHandler {
    private static Logger LOG = LoggerFactory.getLogger(BackupHandler.class);

    /**
     * config params
     */
    public String server_split = ",";
    private String server_url;
    private String type;
    public String user;
    public String password;
    public boolean useKeytab;
    public String principal;
    public String keytab;
    /**
     * Only passed to the client when keytab login is used.
     */
    public String serverPrincipal = "HTTP/_HOST";
    public String jobId;
    /**
     * Numeric form of jobId, set in validateConfig; submitJob and checkJobStatus both act on this
     * id.
     */
    public long jid;
    /**
     * Wait of 60 seconds between two status polls in checkJobStatus.
     */
    private long sleeptime = 60 * 1000;
    /**
     * Split from server_url by server_split, which String.split reads as a regex; each entry is
     * put in place of the ip:port placeholder in SQOOP_URL.
     */
    private String[] servers;
    private SqoopClient client = null;

    private static final String FILE_SPLIT = "/";
    /**
     * True only when a second parameter was given; updateJobForSftp then uses outputPaths as is
     * instead of deriving new paths.
     */
    private boolean bSetOutput = false;
    private String outputPaths;
    /**
     * Last segment of the backup path, used as the new leaf folder in the job's output paths.
     */
    private String outChildPath;
    private String inputDirectory;

    public String SQOOP_URL = "https://ip:port/loader/";
    public String IP_PORT = "ip:port";

    /**
     * Bound on attempts in doWithRetries, with RETRY_SLEEP_TIME milliseconds between them.
     */
    private static int NUM_RETRIES = 10;
    private static final int RETRY_SLEEP_TIME = 3000;

    /**
     * execute backup task
     */
    public boolean execute(String backupPath) {
        try {
            // Order matters: init needs nothing from the parameters, but submitJob needs
            // outChildPath and inputDirectory from validation and the client and jid from init.
            validateParameter(backupPath);
            init();
            submitJob();
            checkJobStatus();
            return true;
        } catch (SqoopException e) {
            LOG.error("", e);
            return false;
        } catch (Exception e) {
            LOG.error("", e);
            return false;
        }
    }

    /**
     * execute backup task; the first parameter is the backup path, the optional second one the output paths
     */
    public boolean execute(String... params) {
        try {
            validateParameter(params);
            init();
            submitJob();
            checkJobStatus();
            return true;
        } catch (SqoopException e) {
            LOG.error("", e);
            return false;
        } catch (Exception e) {
            LOG.error("", e);
            return false;
        }
    }

    private void validateParameter(String backupPath) {
        if (StringUtils.isBlank(backupPath)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "backupPath is blank");
        }

        // For "a/b/" this gives ["a","b"], since split drops trailing empty strings, so
        // outChildPath becomes "b".
        String[] files = backupPath.split(FILE_SPLIT);
        // A path made only of slashes, such as "/", splits to an empty array and is rejected here.
        if (null == files || files.length == 0) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "backupPath invalid");
        }

        outChildPath = files[files.length - 1];
        inputDirectory = backupPath;
        LOG.info("Validate parameter success.");
    }

    private void validateParameter(String... params) {
        // An empty array fails on this index; execute catches that and returns false.
        validateParameter(params[0]);

        // Parameters after the second are ignored.
        if (params.length >= 2) {
            outputPaths = params[1];
            bSetOutput = true;
        }
    }

    /**
     * init loader backup env
     */
    public void init() {
        // The base folder comes from a JVM system property and must be set before init.
        String loaderBackupHome = System.getProperty("tools.home.path");
        if (StringUtils.isBlank(loaderBackupHome)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "loader backup Home is blank");
        }

        getConfig(loaderBackupHome + "/loader-backup/conf/backup.properties");
        validateConfig();
        client = getClient();
        LOG.info("Initial success");
    }

    /**
     * getConfig
     */
    private void getConfig(String configPath) {
        InputStream in = null;
        Properties pro = null;
        try {
            in = new BufferedInputStream(new FileInputStream(configPath));
            pro = new Properties();
            // A missing or unreadable file ends here as GET_PROPERTIES_FAILED.
            pro.load(in);
        } catch (Exception e) {
            throw new SqoopException(LoadSqoopError.GET_PROPERTIES_FAILED, e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        // A missing key gives null; validateConfig rejects the required ones.
        server_url = pro.getProperty("server.url");
        type = pro.getProperty("authentication.type");
        user = pro.getProperty("authentication.user");
        password = pro.getProperty("authentication.password");
        jobId = pro.getProperty("job.jobId");
        // An absent key gives false, so password login is the default.
        useKeytab = Boolean.valueOf(pro.getProperty("use.keytab"));
        principal = pro.getProperty("client.principal");
        keytab = pro.getProperty("client.keytab");
    }

    private void validateConfig() {
        if (StringUtils.isBlank(server_url)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "server_url is blank");
        }

        if (StringUtils.isBlank(type)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "type is blank");
        }

        if (StringUtils.isBlank(jobId)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "jobId is blank");
        }

        // The stored password is encrypted and only needs decrypting for password login.
        if (!useKeytab && StringUtils.isNotEmpty(password)) {
            password = EncryptTool.decrypt(password);
        }

        servers = server_url.split(server_split);
        // A non-numeric job.jobId throws NumberFormatException, which execute turns into false.
        jid = Long.valueOf(jobId).longValue();
    }

    /**
     * get client
     */
    private SqoopClient getClient() {
        String url_active = null;
        // The first server in server.url order that reports active wins, and later ones are never
        // checked.
        for (String server : servers) {
            String url = SQOOP_URL.replace(IP_PORT, server);
            if (isActive(url)) {
                url_active = url;
                break;
            }
        }
        if (StringUtils.isEmpty(url_active)) {
            throw new SqoopException(LoadSqoopError.NOT_ACTIVE_SERVER);
        }

        SqoopClient client = null;
        // "simple" uses the user name alone, or no user at all if it is blank; any other type uses
        // keytab or user and password.
        if ("simple".equals(type)) {
            if (StringUtils.isBlank(user)) {
                client = new SqoopClient(url_active);
            } else {
                client = new SqoopClient(url_active, user);
            }
        } else {
            if (useKeytab) {

                client = new SqoopClient(url_active, principal, keytab, serverPrincipal);

            } else {
                client = new SqoopClient(url_active, user, password);
            }
        }
        return client;
    }

    /**
     * check active state
     */
    private boolean isActive(String url) {
        HealthRequest healthRequest = new HealthRequest();
        HealthBean healthBean = null;
        try {
            // Any error here counts as not active, so the loop moves on to the next server.
            healthBean = healthRequest.doGet(url);
        } catch (Exception e) {
            LOG.warn("Failed to get health status", e);
        }

        if (null != healthBean && null != healthBean.getHealth()) {
            String state = healthBean.getHealth().getHaState();
            // A server in any other HA state, or one that gave no health data, is skipped.
            if ("active".equals(state)) {
                return true;
            }
        }

        return false;
    }

    /**
     * GET JOB
     */
    private MJob getJob(long jobId) {
        return this.client.getJob(jobId);
    }

    /**
     * Update Job
     */
    public void updateJobForNfs(long jobId) {
        MJob mjob =  getJob(jobId);
        MJobForms connectorForm = mjob.getConnectorPart();
        MJobForms frameworkForm = mjob.getFrameworkPart();

        String fileMountPath = connectorForm
                .getStringInput("file.mountPath").getValue();
        if (StringUtils.isBlank(fileMountPath)) {
            throw new SqoopException(LoadSqoopError.UPDATE_JOB_FAIL,
                    "fileMountPath is blank");
        }

        // Each mount path gets the same output entry: with three mount paths and outChildPath "c"
        // the output becomes "c;c;c".
        String[] mountPaths = StringUtils.split(fileMountPath, ";");
        String fileOutPutPath = null;
        for (int i = 0; i < mountPaths.length; i++) {
            if (i == 0) {
                fileOutPutPath = outChildPath;
            } else {
                fileOutPutPath = fileOutPutPath + ";" + outChildPath;
            }
        }

        connectorForm.getStringInput("file.outputPath").setValue(fileOutPutPath);
        frameworkForm.getStringInput("input.inputDirectory").setValue(inputDirectory);

        // The changed forms take effect on the server only after this update is accepted.
        Status status = client.updateJob(mjob);
        if (!status.canProceed()) {
            throw new SqoopException(LoadSqoopError.UPDATE_JOB_FAIL,
                    String.format("jobId is %s", jobId));
        }
    }

    /**
     * update job for sftp
     */
    public void updateJobForSftp(long jobId) {
        MJob mjob =  getJob(jobId);
        MJobForms connectorForm = mjob.getConnectorPart();
        MJobForms frameworkForm = mjob.getFrameworkPart();

        String newFilePath = "";
        String oldFilePath = connectorForm
                .getStringInput("file.outputPath").getValue();
        if (StringUtils.isBlank(oldFilePath)) {
            throw new SqoopException(LoadSqoopError.UPDATE_JOB_FAIL,
                    "fileOutputPath is blank");
        }

        // Without a second parameter, each old output path keeps its parent folder and gets
        // outChildPath as its leaf.
        if (bSetOutput) {
            newFilePath = this.outputPaths;
        } else {
            String[] outputPaths = StringUtils.split(oldFilePath, ";");
            for (int i = 0; i < outputPaths.length; i++) {
                // For an old value "/data/x;/nfs/y" and outChildPath "c" this gives
                // "/data/c;/nfs/c".
                String parentPath = new File(outputPaths[i]).getParent();

                if (i != 0) {
                    newFilePath += ";";
                }

                newFilePath += parentPath + "/" + outChildPath;
            }
        }

        connectorForm.getStringInput("file.outputPath").setValue(newFilePath);
        frameworkForm.getStringInput("input.inputDirectory").setValue(inputDirectory);

        // The server checks the changed job; a status that cannot proceed aborts the backup before
        // the job is started.
        Status status = client.updateJob(mjob);
        if (!status.canProceed()) {
            throw new SqoopException(LoadSqoopError.UPDATE_JOB_FAIL,
                    String.format("jobId is %s", jobId));
        }
    }

    /**
     * submit job
     */
    public void submitJob(long jobId) {
        // Only an immediate failure status is an error here; the later outcome is read by
        // checkJobStatus.
        MSubmission submission = this.client.startSubmission(jobId);
        SubmissionStatus status = submission.getStatus();
        if (status.isFailure()) {
            throw new SqoopException(LoadSqoopError.SUBMIT_JOB_FAILED,
                    String.format("jobId is %s", jobId));
        }
    }

    /**
     * submit job
     */
    public void submitJob() {
        // The job is updated before it starts, so the run uses the new input directory and output
        // paths.
        updateJobForSftp(jid);

        submitJob(jid);

        LOG.info("submit job success, jobId is " + jid);
    }

    /**
     * getSubmissionStatus
     */
    public SubmissionStatus getSubmissionStatus(long jobId) {
        MSubmission submission = this.client.getSubmissionStatus(jobId);
        return submission.getStatus();
    }

    /**
     * checkJobStatus
     */
    public void checkJobStatus() {
        // Polls with no upper time limit until the job ends in success or failure.
        while (true) {
            SubmissionStatus status = doWithRetries(new Action<SubmissionStatus>() {

                @Override
                public SubmissionStatus run() {
                    return getSubmissionStatus(jid);
                }
            });

            if (status.isFailure()) {
                throw new SqoopException(LoadSqoopError.SUBMISSION_FAILED,
                        String.format("jobId is %s", jid));
            }

            // Any state that is neither a failure nor SUCCEEDED, such as one still running, leads
            // to another poll.
            if (status == SubmissionStatus.SUCCEEDED) {
                LOG.info("check job status sucess,jobId is {}", jid);
                LOG.info("check jobs status finish");
                return;
            }

            // An interrupt is only logged, and polling goes on.
            try {
                Thread.sleep(sleeptime);
            } catch (InterruptedException e) {
                LOG.error("", e);
            }
        }
    }

    /**
     * Tries the action up to NUM_RETRIES times: with 10, failures 1 to 9 each wait 3 seconds, and
     * the tenth failure throws with the last cause.
     */
    private static <T> T doWithRetries(Action<T> action) {
        int retry = 0;
        while (true) {
            try {
                return action.run();
            } catch (Exception e) {
                retry++;
                if (retry < NUM_RETRIES) {
                    LOG.info("retry is " + retry, e);
                    try {
                        Thread.sleep(RETRY_SLEEP_TIME);
                    } catch (InterruptedException ex) {
                        LOG.error("", ex);
                    }
                } else {
                    throw new SqoopException(LoadSqoopError.UNKNOWN_ERROR,
                            "retry to run failed", e);
                }
            }
        }
    }

    /**
     * Wraps one call so doWithRetries can repeat it.
     */
    private interface Action<T> {
        public T run();
    }
}
