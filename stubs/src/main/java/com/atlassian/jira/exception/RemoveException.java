// Stand-in for Jira's RemoveException: checked failure of a removal. Written from the plug-in's calls.
package com.atlassian.jira.exception;

public class RemoveException extends Exception {

    public RemoveException(String message) {
        super(message);
    }

    public RemoveException(String message, Throwable cause) {
        super(message, cause);
    }
}
