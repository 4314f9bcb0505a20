// Stand-in for Jira's ServiceOutcome: the result of a service call: the value when it worked, the errors when it
// did not. Written from the plug-in's calls.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

public final class ServiceOutcome<T> {

    private final ErrorCollection errorCollection;
    private final T value;

    /**
     * Valid when the errors are empty; value is then the result (null otherwise).
     */
    public ServiceOutcome(ErrorCollection errorCollection, T value) {
        this.errorCollection = errorCollection;
        this.value = value;
    }

    public boolean isValid() {
        return !errorCollection.hasAnyErrors();
    }

    /**
     * The value, or null when the call failed.
     */
    public T get() {
        return value;
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }
}
