// Stand-in for Atlassian's JobRunnerResponse: how a job run ended. Written from the plug-in's calls.
package com.atlassian.scheduler;

public final class JobRunnerResponse {

    private static final JobRunnerResponse SUCCESS = new JobRunnerResponse();

    private JobRunnerResponse() {
    }

    public static JobRunnerResponse success() {
        return SUCCESS;
    }

    @Override
    public String toString() {
        return "success";
    }
}
