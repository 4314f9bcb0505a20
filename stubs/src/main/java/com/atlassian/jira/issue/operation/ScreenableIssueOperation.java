// Stand-in for Jira's ScreenableIssueOperation: an issue operation (create, edit, view) that a field
// screen scheme maps to a screen. The constants are in IssueOperations. Written from the plug-in's calls.
package com.atlassian.jira.issue.operation;

public final class ScreenableIssueOperation {

    private final Long id;
    private final String name;

    ScreenableIssueOperation(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
