// Stand-in for Jira's ModifiedValue: a field change, given its old and new value; only the new one is kept (read).
// Written from the plug-in's calls.
package com.atlassian.jira.issue;

public class ModifiedValue {
    private final Object newValue;

    public ModifiedValue(Object oldValue, Object newValue) {
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
