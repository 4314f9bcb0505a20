// Stand-in for Atlassian's JobRunnerRequest: the job a runner is asked to run. Written from the plug-in's calls.
package com.atlassian.scheduler;

import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;

public final class JobRunnerRequest {

    private final JobId jobId;
    private final JobConfig jobConfig;

    public JobRunnerRequest(JobId jobId, JobConfig jobConfig) {
        this.jobId = jobId;
        this.jobConfig = jobConfig;
    }

    public JobId getJobId() {
        return jobId;
    }

    public JobConfig getJobConfig() {
        return jobConfig;
    }
}
