// Stand-in for Atlassian's SchedulerServiceException: a job could not be scheduled. Written from the plug-in's calls.
package com.atlassian.scheduler;

public class SchedulerServiceException extends Exception {

    public SchedulerServiceException(String message) {
        super(message);
    }

    public SchedulerServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
