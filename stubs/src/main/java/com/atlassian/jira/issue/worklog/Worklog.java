// Stand-in for Jira's Worklog: time logged on an issue. Written from the plug-in's calls.
package com.atlassian.jira.issue.worklog;

import com.atlassian.jira.issue.Issue;

import java.util.Date;

public interface Worklog {
    /** Null until WorklogManager.create stores it. */
    Long getId();

    Issue getIssue();

    Date getStartDate();

    /** Seconds. */
    Long getTimeSpent();
}
