// Stand-in for Jira's WorkflowException: an unchecked workflow failure. Written from the plug-in's calls.
package com.atlassian.jira.workflow;

public class WorkflowException extends RuntimeException {

    public WorkflowException(String message) {
        super(message);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
