// Stand-in for Jira's IssueConstant: what issue types, statuses and resolutions share. Written from the plug-in's calls.
package com.atlassian.jira.issue;

public interface IssueConstant {
    String getId();

    String getName();

    String getDescription();
}
