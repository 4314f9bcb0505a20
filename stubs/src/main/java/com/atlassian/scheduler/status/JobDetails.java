// Stand-in for Atlassian's JobDetails: a scheduled job as the scheduler knows it. Written from the plug-in's calls.
package com.atlassian.scheduler.status;

import com.atlassian.scheduler.config.JobId;

public final class JobDetails {

    private final JobId jobId;

    public JobDetails(JobId jobId) {
        this.jobId = jobId;
    }

    public JobId getJobId() {
        return jobId;
    }
}
