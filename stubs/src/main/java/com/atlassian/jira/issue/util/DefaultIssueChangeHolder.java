// Stand-in for Jira's DefaultIssueChangeHolder: a change holder the plug-in creates and never reads. Written from the plug-in's calls.
package com.atlassian.jira.issue.util;

public class DefaultIssueChangeHolder {
}
