// Stand-in for Jira's ConstantsManager: answers from the issue type, status and resolution managers. Written from the plug-in's calls.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

import javax.inject.Named;

@Named
public class ConstantsManager {
    private final IssueTypeManager issueTypeManager;

    public ConstantsManager(IssueTypeManager issueTypeManager) {
        this.issueTypeManager = issueTypeManager;
    }

    public Collection<IssueType> getAllIssueTypeObjects() {
        return issueTypeManager.getIssueTypes();
    }
}
