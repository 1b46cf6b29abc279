/* Stand-in for the Sqoop client library's MSubmission (outside code that can't be had). */
package org.apache.sqoop.model;

import org.apache.sqoop.submission.SubmissionStatus;

/**
 * Immutable here, whereas Sqoop's MSubmission sets status and progress through setters.
 */
public class MSubmission {
    private final long jobId;
    private final SubmissionStatus status;
    private final double progress;

    public MSubmission(long jobId, SubmissionStatus status, double progress) {
        this.jobId = jobId;
        this.status = status;
        this.progress = progress;
    }

    public long getJobId() {
        return jobId;
    }

    public SubmissionStatus getStatus() {
        return status;
    }

    public double getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "Submission[job " + jobId + ", " + status + ", " + progress + "]";
    }
}
