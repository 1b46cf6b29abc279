/*
 * Creates, updates, deletes, starts, stops and inspects Sqoop jobs through one shared SqoopClient,
 * turning the tool's DJob descriptions into MJob models. initialize must run before any other
 * call, because it readies the ConnectionHandler and fetches the client that every method uses.
 * Create and update share a path: preSetDJob resolves the connection and fills queue and priority,
 * updateJobParams copies the text values into typed form inputs, and updateJobTrans sets the trans
 * text. After that, the Status returned by the client is checked for UNACCEPTABLE. An update is
 * skipped when isSameJob finds that the stored job already matches dJob.
 */
package org.apache.loader.tools.job;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.connection.ConnectionHandler;
import org.apache.loader.tools.connection.DConnection;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.loader.tools.utils.SqoopClientManager;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.model.MConnection;
import org.apache.sqoop.model.MForm;
import org.apache.sqoop.model.MInput;
import org.apache.sqoop.model.MJob;
import org.apache.sqoop.model.MJobForms;
import org.apache.sqoop.model.MSubmission;
import org.apache.sqoop.validation.Status;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobHandler {
	private static final Logger LOG = LoggerFactory.getLogger(JobHandler.class);
	
    /**
     * Eagerly built singleton; its sqoopClient stays null until initialize is called.
     */
    private static final JobHandler handler = new JobHandler();
    
    /**
     * Sentinel returned by getJobIDByName when no job is found or the lookup throws; callers
     * compare against it to choose between create and update.
     */
    public static final Long INVALID_JOB_ID = -1L;

	private SqoopClient sqoopClient = null;
	
	private final ConnectionHandler connHandler = ConnectionHandler.getInstance();
	
	private JobHandler(){}
	
    public static JobHandler getInstance() {
        return handler;
    }
    
    /**
     * Must run before the other methods: sqoopClient is null until it is set here, and
     * getConnectionIdForJob relies on connHandler being initialized.
     */
    public void initialize() {
    	connHandler.initialize();
    	
		sqoopClient = SqoopClientManager.getInstance().getSqoopClient();
	}
    
    /**
     * A thrown lookup and a null job both collapse into INVALID_JOB_ID, so callers cannot tell a
     * client failure from a missing job.
     */
    public Long getJobIDByName(String jobName) {
		MJob job = null;
		try {
			job = sqoopClient.getJob(jobName);
		} catch (Exception e) {
			LOG.warn("Failed to find the job: " + jobName, e);
			return JobHandler.INVALID_JOB_ID;
		}
    	return job == null ? JobHandler.INVALID_JOB_ID : job.getPersistenceId();
    }
    
    public boolean isJobRunning(String jobName) {
    	return isJobRunning(getJobIDByName(jobName));
    }
    
    /**
     * UNKNOWN counts as running, so a job whose state cannot be read is treated as busy, and it is
     * logged at warn level. Every other status, finished or failed, returns false.
     */
    public boolean isJobRunning(Long jobId) {
    	MSubmission submission = sqoopClient.getSubmissionStatus(jobId);
    	switch (submission.getStatus()) {
		case RUNNING:
		case BOOTING:
		case PREBOOTING:
			LOG.debug("Job[{}] status: {}, process: {}", jobId, submission.getStatus(),
					submission.getProgress());
			return true;
		case UNKNOWN:
			LOG.warn("Job[{}] status: {}, process: {}", jobId, submission.getStatus(),
					submission.getProgress());
			return true;
		default:
			LOG.debug("Job[{}] status: {}, process: {}", jobId, submission.getStatus(),
					submission.getProgress());
			return false;
		}
    }
    
    /**
     * Returns the same job when the connection ID is unchanged. Otherwise it returns a new MJob
     * with the chosen connection but the old job's connector, type, description, forms and trans.
     * A connection of a different connector is rejected, because the existing forms belong to the
     * old connector.
     */
    private MJob updateConnection(MJob job, DJob dJob) {
    	Long connID = dJob.getConnectionId();
    	if (job.getConnectionId() == connID) {
    		return job;
    	}
    	
		
		MConnection connection = sqoopClient.getConnection(connID);
		if (connection.getConnectorId() != job.getConnectorId()) {
			LOG.error("Current conntion[ID:{}] type is diffrent from the input one[ID:{}].", 
					job.getConnectorId(), connection.getConnectorId());
			throw new LoadException(LoadSqoopError.UNSUPPORT_CONNECTION_CHANGE,
					job.getConnectorId() + " change to  " + connection.getName() + " id: " + connID);
		}
		
		MJob newJob = new MJob(job.getConnectorId(), connection.getPersistenceId(), job.getType(),
				job.getJobDescription(), job.getConnectorPart(), job.getFrameworkPart(), job.getTrans());

		// Copying the persistence ID, name and creation data keeps newJob identified as the stored
		// job when it is passed to sqoopClient.updateJob.
		newJob.setPersistenceId(job.getPersistenceId());
		newJob.setName(job.getName());
		newJob.setCreationUser(job.getCreationUser());
		newJob.setCreationDate(job.getCreationDate());
    	
    	return newJob;
    }
    
    /**
     * Converts text to the input's type: empty text clears the input to null, MAP parses JSON,
     * INTEGER and BOOLEAN use valueOf, and anything else is stored as the string. For example,
     * "42" on an INTEGER input becomes 42, while "yes" on a BOOLEAN input becomes false, since
     * only "true" in any case parses as true. Non-numeric INTEGER text throws
     * NumberFormatException and malformed JSON throws ParseException.
     */
    private void setValue(MInput input, String value) throws ParseException {
    	Object objValue = null;
    	if (StringUtils.isEmpty(value)) {
    		input.setValue(null);
    		return;
    	}
    	
    	switch(input.getType()) {
    	case MAP:
			// Empty text has already returned, so only whitespace-only text such as " " fails this
			// test, and it becomes an empty JSON object.
			if (StringUtils.isNotBlank(value)) {
				objValue = JSONValue.parseWithException(value);
				break;
			}
			objValue = new JSONObject();
			break;
    	case INTEGER:
    		objValue = Integer.valueOf(value);
    		break;
    	case BOOLEAN:
    		objValue = Boolean.valueOf(value);
    		break;
    	case STRING:
        default:
        	objValue = value;
    	}
    	input.setValue(objValue);
    }
    
    
    /**
     * Writes each connector and framework value of dJob into the input with that name. Keys are
     * looked up within their own part, so a key must belong to the part it is listed under.
     */
    private void updateJobParams(MJob job, DJob dJob) throws ParseException {
    	MJobForms conForms = job.getConnectorPart();
    	for (Map.Entry<String, String> valueEntry : dJob.getConnectorValue().entrySet()) {
    		setValue(conForms.getInput(valueEntry.getKey()), valueEntry.getValue());
    	}
    	MJobForms frmForms = job.getFrameworkPart();
    	for (Map.Entry<String, String> valueEntry : dJob.getFrameworkValue().entrySet()) {
    		setValue(frmForms.getInput(valueEntry.getKey()), valueEntry.getValue());
    	}
    }
    
    /**
     * An empty dJob trans keeps the old job's trans; createJob passes a null oldJob, so then
     * nothing is set. A non-empty dJob trans always replaces the old one.
     */
    private void updateJobTrans(MJob newJob, MJob oldJob, DJob dJob) {
    	String trans = dJob.getTrans();
    	if (StringUtils.isEmpty(trans)) {
    		if (oldJob == null || StringUtils.isEmpty(oldJob.getTrans())) {
    			return;
    		}
    		
    		// use the old trans
    		newJob.setTrans(oldJob.getTrans());
    		return;
    	}
    	
    	newJob.setTrans(trans);
    }

    
    /**
     * Order matters: updateConnection may return a fresh MJob, so params, trans and audit fields
     * are applied to that returned object. The original job is still passed as the old job so the
     * trans fallback can read it. Client exceptions and an UNACCEPTABLE status both surface as
     * UPDATE_JOB_FAIL.
     */
    private void updateJob(MJob job, DJob dJob) throws ParseException {
    	MJob newJob = updateConnection(job, dJob);
    	
    	updateJobParams(newJob, dJob);
    	
    	updateJobTrans(newJob, job, dJob);
    	
    	newJob.setLastUpdateDate(new Date());
    	newJob.setLastUpdateUser(SqoopClientManager.getInstance().getLoginUser());

		Status status;
		try {
			status = sqoopClient.updateJob(newJob);
		} catch (Exception e) {
			LOG.error("Failed to update job " + dJob.getJobId() + ":" + dJob.getJobName(), e);
			throw new LoadException(LoadSqoopError.UPDATE_JOB_FAIL ,
					"Job " + dJob.getJobId() + ":" + dJob.getJobName(), e);
		}
    	if (Status.UNACCEPTABLE.equals(status)) {
    		LOG.error("Update job[{}] failure[{}]", dJob.getJobName(), status.name());
    		throw new LoadException(LoadSqoopError.UPDATE_JOB_FAIL, "Job Name: " + dJob.getJobName());
    	}
    }

    /**
     * Returns true when the dJob value, converted to the input's type, equals the stored one. A
     * null or empty value matches only a null stored value. The new value is masked in the debug
     * log.
     */
    private boolean jobValueCheck(MInput jobInput, String value) throws ParseException {
    	Object jobValue = jobInput.getValue();
    	Object setValue = null;
    	if (StringUtils.isEmpty(value)) {
    		if (jobValue != null) {
    			return false;
    		}
    		return true;
    	}
    	
    	// The conversion matches setValue, except that whitespace-only MAP text goes straight to
    	// the JSON parser.
    	switch(jobInput.getType()) {
    	case MAP:
    		setValue = JSONValue.parseWithException(value);
			break;
    	case INTEGER:
    		setValue = Integer.valueOf(value);
    		break;
    	case BOOLEAN:
    		setValue = Boolean.valueOf(value);
    		break;
    	case STRING:
        default:
        	setValue = value;
    	}
    	
    	// Compares the converted object with equals, so "007" on an INTEGER input matches a stored
    	// 7.
    	if (!setValue.equals(jobValue)) {
    		LOG.debug("Parameter[{}] diffrent: [old<{}> -- new<******>]", jobInput.getName(), jobValue, value);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Only keys present in dJob are checked, so inputs that dJob does not mention never count as a
     * difference. The first mismatch stops the scan.
     */
    private boolean isSameJobParameters(MJob job, DJob dJob) throws ParseException {
    	MJobForms conForms = job.getConnectorPart();
    	for (Map.Entry<String, String> valueEntry : dJob.getConnectorValue().entrySet()) {
    		if (!jobValueCheck(conForms.getInput(valueEntry.getKey()), valueEntry.getValue())) {
    			return false;
    		}
    	}
    	MJobForms frmForms = job.getFrameworkPart();
    	for (Map.Entry<String, String> valueEntry : dJob.getFrameworkValue().entrySet()) {
    		if (!jobValueCheck(frmForms.getInput(valueEntry.getKey()), valueEntry.getValue())) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Checks the connection ID first, then each given parameter, then the trans text ignoring
     * case; any difference means an update is needed. dJob's connection ID must already be
     * resolved by preSetDJob.
     */
    private boolean isSameJob(MJob job, DJob dJob) throws ParseException {
    	if (job.getConnectionId() != dJob.getConnectionId()) {
    		LOG.info("Job[{}] connection diffrent: [{} -- {}]", 
    				dJob.getJobName(), dJob.getConnectionId(), job.getConnectionId());
    		return false;
    	}
    	
    	if (!isSameJobParameters(job, dJob)) {
    		return false;
    	}
    	
    	if (!StringUtils.equalsIgnoreCase(job.getTrans(), dJob.getTrans())) {
    		LOG.info("Job[{}] connecttion diffrent: [{} -- {}]", 
    				dJob.getJobName(), dJob.getTrans(), job.getTrans());
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Resolves dJob's connection name to an ID. With no name given, it looks up the name of the
     * connection the stored job currently uses and writes it back into dJob. The named connection
     * must exist in connHandler and use the same connector as dJob, else CONNECTION_NOT_FOUND or
     * CONNECTION_NOT_MATCH is thrown.
     */
    private void getConnectionIdForJob(DJob dJob) {
    	String connectionName = dJob.getConnectionName();
    	if (StringUtils.isBlank(connectionName)) {
    		MJob job = null;
    		try {
    			job = sqoopClient.getJob(dJob.getJobName());
    			long connectionId = job.getConnectionId();
    			MConnection connection = sqoopClient.getConnection(connectionId);
    			connectionName = connection.getName();
    			dJob.setConnectionName(connectionName);
    		} catch (Exception e) {
    			LOG.warn("Failed to find the job: " + dJob.getJobName(), e);
    			throw new LoadException(LoadSqoopError.CONNECTION_NOT_FOUND, "Connection not found. please set -cn parameter.");
    		}
    		
    		
    	}
    	
    	
    	DConnection dConn = connHandler.getConnection(connectionName);
    	if (dConn == null) {
    		LOG.error("Failed to find the job[{}]'s connection[{}]", dJob.getJobName(), dJob.getConnectionName());
    		throw new LoadException(LoadSqoopError.CONNECTION_NOT_FOUND, "Connection: " + dJob.getConnectionName());
    	}
    	
    	if (dConn.getConnectorId() != dJob.getConnectorID()) {
    		LOG.error("Job[{}]'s connection[{}] type not match, set[{}], old[{}]", 
    				dJob.getJobName(), dJob.getConnectionName(), dConn.getConnectorId(), dJob.getConnectorID());
    		throw new LoadException(LoadSqoopError.CONNECTION_NOT_MATCH,
    				String.format("Job[%s]'s connection[%s] type not match, set[%d], old[%d]", 
    		    				dJob.getJobName(), dJob.getConnectionName(), dConn.getConnectorId(), dJob.getConnectorID()));
    	}
    	
    	dJob.setConnectionId(dConn.getConnectionId());
    }

    /**
     * Loads the stored job by dJob's ID, so the ID must be set first. It then resolves defaults
     * through preSetDJob and writes only when isSameJob reports a difference.
     */
    public void updateJob(DJob dJob) throws ParseException {
		MJob oldJob = null;
		
		try {
			oldJob = sqoopClient.getJob(dJob.getJobId());
		} catch (Exception e) {
			LOG.error("Failed to find the job " + dJob.getJobId() + ":" + dJob.getJobName(), e);
			throw new LoadException(LoadSqoopError.JOB_NOT_FOUND, "Job " + dJob.getJobId() + ":" + dJob.getJobName());
		}
		
		preSetDJob(oldJob, dJob);
    	if (isSameJob(oldJob, dJob)) {
    		LOG.debug("No need to update[{}:{}]!", dJob.getJobId(), dJob.getJobName());
    		return;
    	}
    	

		updateJob(oldJob, dJob);
		LOG.debug("Update Job[{}:{}] success!", dJob.getJobId(),dJob.getJobName());
    }
    
    /**
     * Fills what the command line left out: the connection ID on every call, and for an existing
     * job its current queue and priority, so an update without those options keeps them.
     */
    private void preSetDJob(MJob oldJob, DJob dJob) {
    	getConnectionIdForJob(dJob);
    	
    	if (oldJob != null) {
    		if (StringUtils.isEmpty(dJob.getPriority())) {
        		dJob.setPriority(oldJob.getQueuePriority());
        	}
    		
        	if (StringUtils.isEmpty(dJob.getQueue())) {
        		dJob.setQueue(oldJob.getJobQueue());
        	}
    	}
    }
    
    /**
     * The client builds the new MJob from connection, queue, priority and type; it is then named,
     * stamped and filled. Its persistence ID is read only after createJob succeeds and is copied
     * into dJob.
     */
    public void createJob(DJob dJob) throws ParseException {
    	preSetDJob(null, dJob);

    	MJob newJob = null;
		try {
			newJob = sqoopClient.newJob(dJob.getConnectionId(), dJob.getQueue(), dJob.getPriority(), dJob.getJobType());
		} catch (Exception e) {
			throw new LoadException(LoadSqoopError.NEW_JOB_FAILURE, "Name:" + dJob.getJobName() + ", Connector:" + dJob.getConnectionId() + ", JobType:" + dJob.getJobType(), e);
		}
    	newJob.setName(dJob.getJobName());
    	newJob.setCreationDate(new Date());
    	newJob.setCreationUser(SqoopClientManager.getInstance().getLoginUser());
    	
    	updateJobParams(newJob, dJob);
    	
    	updateJobTrans(newJob, null, dJob);
    	
    	Status status = null;
		try {
			status = sqoopClient.createJob(newJob);
		} catch (Exception e) {
			LOG.error("Failed to create job " + dJob.getJobName(), e);
			throw new LoadException(LoadSqoopError.CREATE_JOB_FAIL ,"Job Name: " + dJob.getJobName(), e);
		}
    	if (Status.UNACCEPTABLE.equals(status)) {
    		LOG.error("Create job[{}] failure[{}]", dJob.getJobName(), status.name());
    		throw new LoadException(LoadSqoopError.CREATE_JOB_FAIL, "Job Name: " + dJob.getJobName());
    	}
    	
    	dJob.setJobID(newJob.getPersistenceId());
    	
		LOG.info("Create Job[{}:{}] success!", dJob.getJobId(),dJob.getJobName());
    }   
    
    /**
     * A name that cannot be resolved is logged and ignored rather than raised as an error.
     */
    public void deleteJob(String jobName) {
    	Long xid = getJobIDByName(jobName);
    	if (xid == JobHandler.INVALID_JOB_ID) {
    		LOG.info("Input job[{}] not exist.", jobName);
    		return;
    	}
    	sqoopClient.deleteJob(xid);
    	
    	LOG.info("Delete Job[{}:{}] success!", xid, jobName);
    }
    
    /**
     * Falls back to the name lookup when dJob has no usable ID.
     */
    public void deleteJob(DJob dJob) {
    	Long xid = dJob.getJobId();
    	if (xid == null || xid == INVALID_JOB_ID) {
    		deleteJob(dJob.getJobName());
    		return;
    	}
    	
    	sqoopClient.deleteJob(xid);
    	LOG.info("Delte Job[{}:{}] success!", dJob.getJobId(), dJob.getJobName());
    }
    
    public boolean jobStop(String jobName) {
    	return jobStop(getJobIDByName(jobName));
    }
    
    /**
     * If stopSubmission throws, the current status is read instead, so a job that is already
     * stopped still reports success. It returns false only when both calls throw. A running-like
     * status, including UNKNOWN, means the stop has not taken effect.
     */
    public boolean jobStop(Long jobID) {
    	MSubmission submission = null;
    	try {
    		submission = sqoopClient.stopSubmission(jobID);
    	} catch (Exception e) {
    		try {
    			submission = sqoopClient.getSubmissionStatus(jobID);
    		} catch (Exception ex) {
    			LOG.error("Stop job failure", e);
    	    	return false;
    		}
    	}
    	
    	switch (submission.getStatus()) {
		case RUNNING:
		case BOOTING:
		case PREBOOTING:
		case UNKNOWN:
			LOG.info("Jog[{}] still running now. Status[{}:{}].", jobID, submission.getStatus(),
					submission.getProgress());
			return false;
		default:
			LOG.info("Stop Job[{}] success[{}:{}]!", jobID, submission.getStatus(),
					submission.getProgress());
			return true;
		}
    }
    
    public boolean jobStart(String jobName) {
    	return jobStart(getJobIDByName(jobName));
    }
    
    /**
     * Uses the same fallback as jobStop, so a job that is already running returns true even when
     * startSubmission throws. SUCCEEDED also returns true, since the run has finished.
     * FAILURE_ON_SUBMIT and every other status return false.
     */
    public boolean jobStart(Long jobID) {
    	MSubmission submission = null;
    	try {
    		submission = sqoopClient.startSubmission(jobID);
    	} catch (Exception e) {
    		try {
    			submission = sqoopClient.getSubmissionStatus(jobID);
    		} catch (Exception ex) {
    			LOG.error("Start job failure", e);
    	    	return false;
    		}
    	}
    	
    	switch (submission.getStatus()) {
		case RUNNING:
		case BOOTING:
		case PREBOOTING:
			LOG.info("Start Job[{}] success[{}:{}]!", jobID, submission.getStatus(),
					submission.getProgress());
			return true;
		case FAILURE_ON_SUBMIT:
			LOG.info("Start Job[{}] failure[{}:{}]!", jobID, submission.getStatus(),
					submission.getProgress());
			return false;
		case SUCCEEDED:
			LOG.warn("Jog[{}] had started just now. But now it has finished.", jobID, submission.getStatus(),
					submission.getProgress());
			return true;
		default:
			LOG.error("Jog[{}] start failure. Status[{}:{}].", jobID, submission.getStatus(),
					submission.getProgress());
		}
		return false;
    }
    
    public MSubmission getJobStatus(String jobName) {
    	return getJobStatus(getJobIDByName(jobName));
    }
    
    /**
     * Returns null when the status call throws, so callers must check for null.
     */
    public MSubmission getJobStatus(Long jobID) {
    	MSubmission submission = null;
    	try {
    		submission = sqoopClient.getSubmissionStatus(jobID);
    		LOG.debug("Success to get job[{}]  [{}] status: {}, process: {}", jobID,
    				submission.getJobId(), submission.getStatus(), submission.getProgress());
    	} catch (Exception e) {
   			LOG.error("Get Status failure", e);
    	}
    	return submission;
    }
    
    public DJob getJob(String jobName) {
    	MJob job = sqoopClient.getJob(jobName);
    	// A null job from the client yields null rather than an exception.
    	if (job == null) {
    		return null;
    	}
    	return saveJob(job);
    }
    
    /**
     * Builds a DJob from a stored job, with the connection type of the job's own connector. Inputs
     * with null values are skipped; the others are stored as String.valueOf text.
     */
    private DJob saveJob(MJob job) {
    	DJob dJob = new DJob(job.getName(), job.getType().toString(), new DConnection(job.getConnectorId()).getConnectionType(), job.getJobQueue(), job.getQueuePriority());

    	MJobForms connectorPart = job.getConnectorPart();
    	for (MForm form : connectorPart.getForms()) {
    		for (MInput<?> input : form.getInputs()) {
    			if (input.getValue() == null) {
    				continue;
    			}
    			dJob.saveValue(input.getName(), String.valueOf(input.getValue()));
    		}
    	}

    	// Framework part
    	MJobForms frameworkPart = job.getFrameworkPart();
    	for (MForm form : frameworkPart.getForms()) {
    		for (MInput<?> input : form.getInputs()) {
    			if (input.getValue() == null) {
    				continue;
    			}
    			dJob.saveValue(input.getName(), String.valueOf(input.getValue()));
    		}
    	}
    	return dJob;
    }
}
