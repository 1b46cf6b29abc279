/*
 * Runs a set of configured Sqoop jobs for one date given on the command line, then waits for all
 * of them to finish. main calls the steps in a fixed order. init reads two properties files, named
 * by the system properties schedule.conf and job.conf, and checks them and the arguments. It then
 * picks the first server whose HA state is active and maps each job's persistence id to its file
 * prefix and suffix. If compressed input is configured, a shell script is run on each dated input
 * file first; each job then gets the dated file name (and the HDFS output directory) and is
 * started. checkJobStatus polls until every submission succeeds, after which a second script
 * removes the decompressed files; any exception ends the process with the failure code.
 */
package org.apache.loader.tools.scheduletool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.utils.EncryptTool;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.loader.tools.utils.ToolConstants;
import org.apache.loader.tools.utils.ToolUtils;
import org.apache.sqoop.CommonError;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.client.request.HealthRequest;
import org.apache.sqoop.common.SqoopException;
import org.apache.sqoop.model.MJob;
import org.apache.sqoop.model.MJobForms;
import org.apache.sqoop.model.MSubmission;
import org.apache.sqoop.model.transformation.HealthBean;
import org.apache.sqoop.submission.SubmissionStatus;
import org.apache.sqoop.utils.Preconditions;
import org.apache.sqoop.utils.ShellExecutor;
import org.apache.sqoop.validation.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleTool {

    private static Logger LOG = LoggerFactory.getLogger(ScheduleTool.class);

    private static final String HDFS = "HDFS";

    private static final String HBASE = "HBase";

    /**
     * Comma-separated list of server entries; validateScheduleConfig splits it into servers, and
     * getClient puts each entry in place of IP_PORT in SQOOP_URL.
     */
    private String server_url;

    private String authType;

    private String kerberosUser;

    /**
     * Read from the config in encrypted form; validateScheduleConfig replaces it with the
     * EncryptTool.decrypt result when no keytab is used and the value is non-empty.
     */
    private String kerberosPassword;

    private boolean useKeytab;

    private String principal;

    private String keytab;

    private String krb5File;

    /**
     * Comma-separated job names, matched by position with fileprefixs and fileposfixs in
     * dealWithConfig.
     */
    private String jobs;

    private boolean fileFilter;

    private String fileprefixs;

    private String fileposfixs;

    /**
     * Number of days added to parameterDate before formatting the file date; a value of -1 selects
     * the day before the argument date.
     */
    private int dateDay = 0;

    private String fileDateFormat;

    private String parameterDateFormat;

    private boolean isCompressed = false;

    private String storageType;

    /**
     * Milliseconds checkJobStatus waits before each polling round (60 seconds).
     */
    private long sleeptime = 60000;

    /**
     * Keyed by job persistence id. As a HashMap it does not keep the config order, so jobs are
     * updated, decompressed and submitted in hash order.
     */
    private Map<Long, FileName> jobAndfileMap = new HashMap<Long, FileName>();

    /**
     * Ids of jobs whose submission did not report failure; checkJobStatus removes each one once it
     * reaches SUCCEEDED.
     */
    private List<Long> jobIds = new ArrayList<Long>();

    private String[] servers;

    private SqoopClient client = null;

    /**
     * URL template; getClient replaces the IP_PORT text in it with each configured server entry to
     * build the candidate URLs.
     */
    public String SQOOP_URL = "https://ip:port/loader/";

    public String IP_PORT = "ip:port";

    /**
     * doWithRetries allows this many attempts in total, sleeping RETRY_SLEEP_TIME milliseconds
     * between them.
     */
    private static int NUM_RETRIES = 10;

    private static final int RETRY_SLEEP_TIME = 3000;

    /**
     * Date parsed from the first command-line argument with parameterDateFormat; it is the base
     * for every dated file name.
     */
    private Date parameterDate;

    private String hdfsOutputDir;

    /**
     * Script name, resolved under the tools.home.path system property plus schedule-tool, that
     * receives each dated input path.
     */
    private final String shell = "decompression.sh";

    /**
     * Name prefix of the path-list file; deleteDirtyData appends a random UUID so that concurrent
     * runs use distinct files.
     */
    private static final String delDirList = "deleteDirs.";

    private static final String LINE_CTRL = System.getProperty("line.separator");

    /**
     * The trailing space separates the script from the list-file argument appended after it.
     */
    private static final String delDirShell = "deleteDirs.sh ";

    /**
     * The value 21600 (6*60*60), passed as the timeout to every ShellExecutor call.
     */
    private int timeout = 6 * 60 * 60;

    /**
     * Unit of work for doWithRetries; any exception thrown by run counts as a failed attempt.
     */
    private interface Action<T> {
        T run();
    }

    /**
     * Prefix and suffix pair for one job; getFileName builds prefix + formatted date + posfix from
     * it.
     */
    private class FileName {
        private String prefix;

        private String posfix;

        public FileName(String prefix, String posfix) {
            this.prefix = prefix;
            this.posfix = posfix;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getPosfix() {
            return posfix;
        }

        @Override
        public String toString() {
            return "FileName [prefix=" + prefix + ", posfix=" + posfix
                    + "]";
        }
    }

    /**
     * Step order matters: decompression must finish before the jobs start reading their files, and
     * deleteDirtyData runs only after checkJobStatus has seen every job succeed. Any exception
     * skips the cleanup and exits with RESULT_FAILED.
     */
    public static void main(String[] args) {
        ScheduleTool scheduleMain = new ScheduleTool();
        try {
            scheduleMain.init(args);
            if (scheduleMain.isCompressed) {
                scheduleMain.decompression();
            }
            scheduleMain.submitJobs();
            scheduleMain.checkJobStatus();
            LOG.info("result is success");
            if (scheduleMain.isCompressed) {
                scheduleMain.deleteDirtyData();
            }

            System.exit(ToolConstants.RESULT_SUCCESS);
        }catch (SqoopException e) {
            LOG.error("", e);
            System.exit(ToolConstants.RESULT_FAILED);
        } catch (Exception e) {
            LOG.error("", e);
            System.exit(ToolConstants.RESULT_FAILED);
        }
    }

    /**
     * Order matters: validateInputParameter needs parameterDateFormat and storageType from
     * getJobConfig, configSec must set the krb5 property before getClient connects, and
     * dealWithConfig needs the client to look up jobs by name.
     */
    private void init(String[] args) {
        ToolUtils.setLog4jConfig("/schedule-tool/conf/log4j.properties");
        getScheduleConfig();
        validateScheduleConfig();
        getJobConfig();
        validateInputParameter(args);
        validateJobConfig();
        configSec();
        client = getClient();
        dealWithConfig();
        LOG.info("Initial success");
    }

    /**
     * Sets a JVM-wide system property, so it applies to every Kerberos login the client makes
     * afterwards; when the key is absent, the existing JVM setting is left as is.
     */
    private void configSec() {
        if (krb5File != null) {
            System.setProperty("java.security.krb5.conf", krb5File);
        }
    }

    /**
     * Keys missing from the file leave their fields null. Boolean.valueOf(null) is false, so
     * use.keytab defaults to password login.
     */
    private void getScheduleConfig() {
        String configPath = System.getProperty("schedule.conf");
        if (StringUtils.isBlank(configPath)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "schedule conf is blank");
        }
        InputStream in = null;
        Properties pro = null;
        try {
            in = new BufferedInputStream(new FileInputStream(configPath));
            pro = new Properties();
            pro.load(in);
        } catch (Exception e) {
            throw new SqoopException(LoadSqoopError.GET_PROPERTIES_FAILED,
                    String.format("configPath is %s", configPath), e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        server_url = pro.getProperty("server.url");
        authType = pro.getProperty("authentication.type");
        kerberosUser = pro.getProperty("authentication.user");
        kerberosPassword = pro.getProperty("authentication.password");
        useKeytab = Boolean.valueOf(pro.getProperty("use.keytab"));
        principal = pro.getProperty("client.principal");
        keytab = pro.getProperty("client.keytab");
        krb5File = pro.getProperty("krb5.conf.file");
    }

    /**
     * file.filter and file.format.iscompressed are true only when their text equals "true",
     * ignoring case; otherwise they are false.
     */
    private void getJobConfig() {
        String configPath = System.getProperty("job.conf");
        if (StringUtils.isBlank(configPath)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "job conf is blank");
        }
        InputStream in = null;
        Properties pro = null;
        try {
            in = new BufferedInputStream(new FileInputStream(configPath));
            pro = new Properties();
            pro.load(in);
        } catch (Exception e) {
            throw new SqoopException(LoadSqoopError.GET_PROPERTIES_FAILED,
                    String.format("configPath is %s", configPath), e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        jobs = pro.getProperty("job.jobName");
        fileFilter = Boolean.valueOf(pro.getProperty("file.filter"));
        fileprefixs = pro.getProperty("file.fileName.prefix");
        fileposfixs = pro.getProperty("file.fileName.posfix");
        dateDay = Integer.valueOf(pro.getProperty("date.day"));
        fileDateFormat = pro.getProperty("file.date.format");
        parameterDateFormat = pro.getProperty("parameter.date.format");
        isCompressed = Boolean.valueOf(pro.getProperty("file.format.iscompressed"));
        storageType = pro.getProperty("storage.type");
    }

    /**
     * Example: with parameter.date.format yyyyMMdd, the argument 20140522 parses to 22 May 2014. A
     * ParseException becomes INVALID_CONFIG. The second argument, the HDFS output directory, is
     * read only for HDFS storage and must not be blank.
     */
    private void validateInputParameter(String[] args) {
        if (null == args) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "Please input Parameter");
        }
        // check the parameter date
        try {
            LOG.info("Input: parameter1 is [{}]", args[0]);
            SimpleDateFormat format = new SimpleDateFormat(parameterDateFormat);
            parameterDate = format.parse(args[0]);
        } catch (ParseException e) {
            throw new SqoopException(LoadSqoopError.INVALID_CONFIG, e);
        }

        // check the output path
        if (HDFS.equals(storageType)) {
            LOG.info("Input: parameter2 is [{}]", args[1]);
            if (StringUtils.isBlank(args[1])) {
                throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                        "Please input the output path in hdfs."
                                + " for example:sh run.sh 20140522 /user/loader/temp");
            }
            hdfsOutputDir = args[1];
        }
    }

    /**
     * authType must be exactly "simple" or "kerberos" (case-sensitive). Kerberos needs
     * krb5.conf.file plus either a principal and keytab or a user and password. Decryption runs
     * after these checks, so from here on kerberosPassword holds the decrypted value, including
     * for simple auth when a password is set.
     */
    private void validateScheduleConfig() {
        Preconditions.checkArgument(StringUtils.isNotBlank(server_url),
                CommonError.PARAMETER_EMPTY,
                "server.url is not configurated.");
        Preconditions.checkArgument(StringUtils.isNotBlank(authType),
                CommonError.PARAMETER_EMPTY,
                "authentication.type is not configurated.");
        if (!"simple".equals(authType) && !"kerberos".equals(authType)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "Authentication type must be simple or kerberos. Type: " + authType);
        }
        if (authType.equals("kerberos")) {
            Preconditions.checkArgument(StringUtils.isNotBlank(krb5File),
                    CommonError.PARAMETER_EMPTY,
                    "krb5.conf.file is not configurated.");
            if (useKeytab) {
                Preconditions.checkArgument(StringUtils.isNotBlank(principal),
                        CommonError.PARAMETER_EMPTY,
                        "client.principal is not configurated.");
                Preconditions.checkArgument(StringUtils.isNotBlank(keytab),
                        CommonError.PARAMETER_EMPTY,
                        "client.keytab is not configurated.");
            } else {
                Preconditions.checkArgument(StringUtils.isNotBlank(kerberosUser),
                        CommonError.PARAMETER_EMPTY,
                        "authentication.user is not configurated.");
                Preconditions.checkArgument(StringUtils.isNotBlank(kerberosPassword),
                        CommonError.PARAMETER_EMPTY,
                        "authentication.password is not configurated.");
            }
        }

        servers = server_url.split(",");

        if (!useKeytab && StringUtils.isNotEmpty(kerberosPassword)) {
            kerberosPassword = EncryptTool.decrypt(kerberosPassword);
        }
    }

    /**
     * storageType must match "HDFS" or "HBase" exactly; it later decides whether updateJob
     * rewrites the output directory and whether a second argument is required.
     */
    private void validateJobConfig() {
        if (StringUtils.isBlank(jobs)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "jobs is blank");
        }
        if (StringUtils.isBlank(fileprefixs)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "fileprefixs is blank");
        }
        if (StringUtils.isBlank(fileposfixs)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "fileposfixs is blank");
        }
        if (StringUtils.isBlank(fileDateFormat)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "fileDateFormat is blank");
        }
        if (StringUtils.isBlank(parameterDateFormat)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "parameterDateFormat is blank");
        }
        if (!HDFS.equals(storageType) && !HBASE.equals(storageType)) {
            throw new SqoopException(LoadSqoopError.INVALID_PARAMETER,
                    "storageType is Invalid");
        }
    }

    /**
     * Servers are tried in config order and the first that reports active is used; if none does,
     * NOT_ACTIVE_SERVER is thrown. The constructor is chosen by auth settings: for simple, with or
     * without a user name; for kerberos, principal, keytab and an empty fourth argument, or user
     * and decrypted password.
     */
    private SqoopClient getClient() {
        // judge the haState to get SqoopClient
        String url_active = null;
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
        LOG.debug("Current active loader server: {}", url_active);
        SqoopClient client = null;
        if ("simple".equals(authType)) {
            if(StringUtils.isBlank(kerberosUser)) {
                client = new SqoopClient(url_active);
            }else {
                client = new SqoopClient(url_active, kerberosUser);
            }
        } else {
            if (useKeytab) {
                client = new SqoopClient(url_active, principal, keytab, "");
            } else {
                client = new SqoopClient(url_active, kerberosUser, kerberosPassword);
            }
        }
        return client;
    }

    /**
     * Any exception from the health request is logged as a warning and treated the same as a
     * non-active server; only the exact state "active" returns true.
     */
    private boolean isActive(String url) {
        HealthRequest healthRequest = new HealthRequest();
        HealthBean healthBean = null;
        try {
            healthBean = healthRequest.doGet(url);
        } catch (Exception e) {
            LOG.warn("",e);
        }
        if (null != healthBean && null != healthBean.getHealth()) {
            String state = healthBean.getHealth().getHaState();
            if ("active".equals(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three lists must have equal length; "a,b" with prefixes "p1,p2" and suffixes "s1" is
     * rejected. String.split drops trailing empty items, so "a,b," counts as two. Each name is
     * resolved to its persistence id, and a repeated job name keeps only its last prefix and
     * suffix pair.
     */
    private void dealWithConfig() {
        String[] jobNames = jobs.split(",");
        String[] prefixs = fileprefixs.split(",");
        String[] posfixs = fileposfixs.split(",");
        if ((jobNames.length != prefixs.length)
                || (jobNames.length != posfixs.length)) {
            LOG.error("the number of jobId is not equal the number of file prefix or not"
                    + " equal the number of file extension.");
            throw new SqoopException(LoadSqoopError.INVALID_CONFIG,
                    String.format("jobs is %s, fileprefixs is %s, fileposfixs is %s",
                    jobs, fileprefixs, fileposfixs));
        }

        for (int i = 0; i < jobNames.length; i++) {
            MJob mjob = client.getJob(jobNames[i]);
            if (null == mjob) {
                throw new SqoopException(LoadSqoopError.INVALID_CONFIG,
                        String.format("job not exist, jobName is %s", jobNames[i]));
            }
            long jobId = mjob.getPersistenceId();
            jobAndfileMap.put(jobId, new FileName(prefixs[i], posfixs[i]));
        }
        return;
    }

    private MJob getJob(long jobId) {
        return client.getJob(jobId);
    }

    /**
     * Fetches the job from the server again and rewrites either file.fileFilter with the bare file
     * name or file.inputPath keeping its directory; for example, /data/in/old.gz with name
     * log_20140521.gz becomes /data/in/log_20140521.gz. A Status that cannot proceed raises
     * UPDATE_JOB_FAIL.
     */
    private void updateJob(long jobId) {
        MJob mjob = getJob(jobId);
        MJobForms connectorForm = mjob.getConnectorPart();
        String fileName = getFileName(jobId);

        if (fileFilter) {
            String oldFileFilter = connectorForm.getStringInput(
                    "file.fileFilter").getValue();
            LOG.info("Update job: old file filter:[{}], new filed filter:[{}]",
                    oldFileFilter, fileName);
            connectorForm.getStringInput("file.fileFilter").setValue(fileName);
        } else {
            String oldFilePath = connectorForm.getStringInput(
                    "file.inputPath").getValue();
            String newFilePath = new File(oldFilePath).getParent() + "/"
                    + fileName;
            LOG.info("Update job: old file path:[{}], new filed path:[{}]",
                    oldFilePath, newFilePath);
            connectorForm.getStringInput("file.inputPath")
                    .setValue(newFilePath);
        }

        if (HDFS.equals(storageType)) {
            MJobForms frameworkForm = mjob.getFrameworkPart();
            String oldOutputDir = frameworkForm.getStringInput(
                    "output.outputDirectory").getValue();
            LOG.info("Update job: old output dir:[{}], new output dir:[{}]",
                    oldOutputDir, hdfsOutputDir);
            frameworkForm.getStringInput("output.outputDirectory").setValue(hdfsOutputDir);
        }

        Status status = client.updateJob(mjob);
        if (!status.canProceed()) {
            throw new SqoopException(LoadSqoopError.UPDATE_JOB_FAIL,
                    String.format("jobId is %s", jobId));
        }
        LOG.info("Update job success, jobId is {}", jobId);
    }

    /**
     * Example: parameterDate 22 May 2014, dateDay -1 and fileDateFormat yyyyMMdd give "20140521".
     * The Calendar uses the JVM default time zone and locale.
     */
    private String getBeforeDate() {
        Date dBefore = null;
        Calendar calendar = Calendar.getInstance(); // get Calendar
        calendar.setTime(parameterDate); // set time
        calendar.add(Calendar.DATE, dateDay); // Offset seek
        dBefore = calendar.getTime(); // get Time after offset
        SimpleDateFormat sdf = new SimpleDateFormat(fileDateFormat); // Formatting
        return sdf.format(dBefore); // Formatting time
    }

    /**
     * Example: prefix "log_" and posfix ".gz" give "log_20140521.gz". The id must be a key of
     * jobAndfileMap, which dealWithConfig fills.
     */
    private String getFileName(long jobId) {
        FileName fileName = jobAndfileMap.get(jobId);
        return fileName.getPrefix() + getBeforeDate() + fileName.getPosfix();
    }

    /**
     * Only submissions whose status is not a failure are added to jobIds, the list that
     * checkJobStatus polls.
     */
    public void submitJob(long jobId) {
        MSubmission submission = client.startSubmission(jobId);
        SubmissionStatus status = submission.getStatus();
        if (status.isFailure()) {
            throw new SqoopException(LoadSqoopError.SUBMIT_JOB_FAILED,
                    String.format("jobId is %s", jobId));
        } else {
            jobIds.add(jobId);
        }
    }

    /**
     * The local set holds the map keys, not the jobIds field that submitJob fills. The first
     * update or submit failure throws and stops the loop; jobs started before it keep running.
     */
    public void submitJobs() {
        Set<Long> jobIds = jobAndfileMap.keySet();
        Iterator<Long> iterator = jobIds.iterator();
        while (iterator.hasNext()) {
            long jid = iterator.next();
            updateJob(jid);
            submitJob(jid);
            LOG.info("submit job success, jobId is {}", jid);
        }
        LOG.info("submit jobs finish");
    }

    public SubmissionStatus getSubmissionStatus(long jobId) {
        MSubmission submission = client.getSubmissionStatus(jobId);
        return submission.getStatus();
    }

    /**
     * Sleeps before every round, including the first. A failure status throws at once; statuses
     * other than SUCCEEDED keep the id for the next round, so the loop ends only when all ids
     * succeed or one fails. An interrupted sleep is logged and polling goes on.
     */
    public void checkJobStatus() {
        while (!jobIds.isEmpty()) {
            try {
                Thread.sleep(sleeptime);
            } catch (InterruptedException e) {
                LOG.error("", e);
            }
            Iterator<Long> iterator = jobIds.iterator();
            while (iterator.hasNext()) {
                final long jobId = iterator.next();

                SubmissionStatus status = doWithRetries(new Action<SubmissionStatus>() {
                    @Override
                    public SubmissionStatus run() {
                        return getSubmissionStatus(jobId);
                    }
                });

                if (status.isFailure()) {
                    throw new SqoopException(LoadSqoopError.SUBMISSION_FAILED,
                            String.format("jobId is %s", jobId));
                } else if (status == SubmissionStatus.SUCCEEDED) {
                    iterator.remove();
                    LOG.info("check job status sucess,jobId is {}", jobId);
                }
            }
        }
        LOG.info("check jobs status finish");
    }

    /**
     * Trace: each failure increments retry; while retry is below NUM_RETRIES it sleeps 3000 ms and
     * tries again, so with 10 there are ten attempts and nine sleeps before the tenth failure is
     * wrapped as UNKNOWN_ERROR.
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
     * For each job, builds tools.home.path/schedule-tool/decompression.sh followed by the quoted
     * dated path in the directory of file.inputPath. It uses that path even when fileFilter is
     * set. Any non-zero exit code raises DECOMPRESSION_FAILED and stops before the remaining jobs.
     */
    private void decompression() {
        Set<Long> jobIds = jobAndfileMap.keySet();
        Iterator<Long> iterator = jobIds.iterator();
        while (iterator.hasNext()) {
            long jid = iterator.next();
            MJob mjob = getJob(jid);
            MJobForms connectorForm = mjob.getConnectorPart();
            String fileName = getFileName(jid);
            String oldFilePath = connectorForm.getStringInput("file.inputPath").getValue();
            String newFilePath = new File(oldFilePath).getParent() + "/" + fileName;
            StringBuffer shellCmd = new StringBuffer();
            shellCmd.append(System.getProperty("tools.home.path"));
            shellCmd.append("/");
            shellCmd.append("schedule-tool");
            shellCmd.append("/");
            shellCmd.append(shell);
            shellCmd.append(" ");
            shellCmd.append(quoteShellArg(newFilePath));

            LOG.info("start to execute shell,jobId is {}, shellCmd is {}",
                    jid, shellCmd.toString());
            int result = ShellExecutor.execShellCmd(shellCmd.toString(),
                    timeout, true);
            if (0 != result) {
                throw new SqoopException(LoadSqoopError.DECOMPRESSION_FAILED,
                        String.format("jobId is %s,result is %s", jid, result));
            } else {
                LOG.info("success to execute shell,jobId is {}", jid);
            }
        }
        LOG.info("Decompression success");
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
     * reads it literally; for example, a'b becomes 'a'\''b'.
     */
    private static String quoteShellArg(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Writes one dated input path per line, built the same way as in decompression, to
     * tools.home.path/schedule-tool/deleteDirs.<uuid>. It then runs tools.home.path/deleteDirs.sh
     * with the bare name deleteDirs.<uuid> as its argument. The bytes use the platform default
     * charset. A write error is logged and the method returns without running the script; a
     * non-zero exit raises DECOMPRESSION_FAILED.
     */
    private void deleteDirtyData() {
        String rootPath = System.getProperty("tools.home.path");
        /* Temporary file listing the decompressed paths to delete */
        UUID uuid = UUID.randomUUID();
        String dirListFile = new StringBuilder().append(rootPath)
                .append("/").append("schedule-tool").append("/")
                .append(delDirList).append(uuid).toString();
        File file = new File(dirListFile);
        BufferedOutputStream outpt = null;
        try {
            outpt = new BufferedOutputStream(
                    new FileOutputStream(file));
            for (Long jobId : jobAndfileMap.keySet()) {
                MJob mjob = getJob(jobId);
                MJobForms connectorForm = mjob.getConnectorPart();
                String fileName = getFileName(jobId);
                String oldFilePath = connectorForm.getStringInput(
                        "file.inputPath").getValue();
                StringBuffer newFilePath = new StringBuffer();
                newFilePath.append(new File(oldFilePath).getParent())
                        .append("/").append(fileName).append(LINE_CTRL);
                outpt.write(newFilePath.toString().getBytes());
            }
            outpt.flush();
        } catch (IOException ex) {
            LOG.error("Failed to write data to file " + dirListFile, ex);
            return;
        } finally {
            IOUtils.closeQuietly(outpt);
        }

        StringBuffer delScript = new StringBuffer();
        delScript.append(rootPath);
        delScript.append("/");
        delScript.append(delDirShell);
        delScript.append(delDirList).append(uuid);
        LOG.info("Start to execute script[{}] to delete the decompression file.",
                delScript.toString());
        int result = ShellExecutor.execShellCmd(delScript.toString(),
                timeout, true);
        if (0 != result) {
            throw new SqoopException(LoadSqoopError.DECOMPRESSION_FAILED,
                    "Result is " + result);
        } else {
            LOG.info("Delete decompression file success");
        }
    }

}
