// Stand-in for Jira's AbstractJiraFunctionProvider: base of workflow post-functions; the workflow run hands the
// issue in transientVars under "issue". Written from the plug-in's calls.
package com.atlassian.jira.workflow.function.issue;

import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.workflow.FunctionProvider;

import java.util.Map;

public abstract class AbstractJiraFunctionProvider implements FunctionProvider {

    public static final String ISSUE_KEY = "issue";

    protected MutableIssue getIssue(Map transientVars) {
        return (MutableIssue) transientVars.get(ISSUE_KEY);
    }
}
