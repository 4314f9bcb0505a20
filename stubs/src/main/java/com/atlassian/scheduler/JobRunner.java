// Stand-in for Atlassian's JobRunner: the code a scheduled job runs. Written from the plug-in's calls.
package com.atlassian.scheduler;

public interface JobRunner {

    JobRunnerResponse runJob(JobRunnerRequest request);
}
