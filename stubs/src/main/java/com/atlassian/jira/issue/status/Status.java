// Stand-in for Jira's Status: a workflow status kept by StatusManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.IssueConstant;

public class Status extends IssueConstant {

    public Status(String id, String name, String description) {
        super(id, name, description);
    }
}
