// Stand-in for Jira's WorklogImpl: a worklog's values. Written from the plug-in's calls.
package com.atlassian.jira.issue.worklog;

import com.atlassian.jira.issue.Issue;

import java.util.Date;

public class WorklogImpl implements Worklog {
    private final WorklogManager worklogManager;
    private final Issue issue;
    private final Long id;
    /**
     * Author, comment and visibility values are stored but have no getters here, unlike Jira's
     * WorklogImpl, which returns them.
     */
    private final String authorKey;
    private final String comment;
    private final Date startDate;
    private final String groupLevel;
    private final Long roleLevelId;
    private final Long timeSpent;

    public WorklogImpl(WorklogManager worklogManager, Issue issue, Long id, String authorKey, String comment,
                       Date startDate, String groupLevel, Long roleLevelId, Long timeSpent) {
        this.worklogManager = worklogManager;
        this.issue = issue;
        this.id = id;
        this.authorKey = authorKey;
        this.comment = comment;
        this.startDate = startDate;
        this.groupLevel = groupLevel;
        this.roleLevelId = roleLevelId;
        this.timeSpent = timeSpent;
    }

    /** The same values with another id and issue object. */
    WorklogImpl with(Long newId, Issue newIssue) {
        return new WorklogImpl(worklogManager, newIssue, newId, authorKey, comment, startDate, groupLevel, roleLevelId, timeSpent);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Issue getIssue() {
        return issue;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Long getTimeSpent() {
        return timeSpent;
    }

    @Override
    public String toString() {
        return "Worklog " + id + " on " + issue + ": " + timeSpent + " s from " + startDate;
    }
}
