// Stand-in for Jira's IssueOperations: the issue operations a screen can be mapped to. Written from
// the plug-in's calls.
package com.atlassian.jira.issue.operation;

public final class IssueOperations {

    public static final ScreenableIssueOperation CREATE_ISSUE_OPERATION = new ScreenableIssueOperation(0L, "Create Issue");
    public static final ScreenableIssueOperation EDIT_ISSUE_OPERATION = new ScreenableIssueOperation(1L, "Edit Issue");
    public static final ScreenableIssueOperation VIEW_ISSUE_OPERATION = new ScreenableIssueOperation(2L, "View Issue");

    private IssueOperations() {
    }
}
