// Stand-in for Jira's WorklogManager: keeps worklogs in memory (ids from 10000) and keeps the issue's time spent and
// remaining estimate in step with them. Written from the plug-in's calls.
package com.atlassian.jira.issue.worklog;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Named;

@Named
public class WorklogManager {
    private final IssueManager issueManager;
    private final EventPublisher eventPublisher;

    private final Map<Long, WorklogImpl> worklogs = new LinkedHashMap<>();
    private long nextId = 10000L;

    public WorklogManager(IssueManager issueManager, EventPublisher eventPublisher) {
        this.issueManager = issueManager;
        this.eventPublisher = eventPublisher;
    }

    /**
     * Stores the worklog with a new id, adds its time to the issue's time spent and sets the issue's remaining
     * estimate to newEstimate (when not null). Publishes ISSUE_WORKLOGGED when dispatchEvent is true.
     */
    public Worklog create(ApplicationUser user, Worklog worklog, Long newEstimate, boolean dispatchEvent) {
        WorklogImpl stored;
        synchronized (this) {
            stored = ((WorklogImpl) worklog).with(nextId++, worklog.getIssue());
            worklogs.put(stored.getId(), stored);
        }
        MutableIssue issue = adjustIssue(user, worklog.getIssue(), valueOf(worklog.getTimeSpent()), newEstimate);
        if (dispatchEvent) {
            eventPublisher.publish(new IssueEvent(issue, user, EventType.ISSUE_WORKLOGGED_ID, true));
        }
        return stored;
    }

    /**
     * Removes the worklog, takes its time off the issue's time spent and sets the remaining estimate to newEstimate
     * (when not null). False when there was no such worklog.
     */
    public boolean delete(ApplicationUser user, Worklog worklog, Long newEstimate, boolean dispatchEvent) {
        synchronized (this) {
            if (worklog.getId() == null || worklogs.remove(worklog.getId()) == null) {
                return false;
            }
        }
        MutableIssue issue = adjustIssue(user, worklog.getIssue(), -valueOf(worklog.getTimeSpent()), newEstimate);
        if (dispatchEvent) {
            eventPublisher.publish(new IssueEvent(issue, user, EventType.ISSUE_WORKLOG_DELETED_ID, true));
        }
        return true;
    }

    /** The issue's worklogs, oldest first, each holding the given issue object. */
    public synchronized List<Worklog> getByIssue(Issue issue) {
        return worklogs.values().stream()
                .filter(worklog -> worklog.getIssue().getId().equals(issue.getId()))
                .map(worklog -> worklog.with(worklog.getId(), issue))
                .collect(Collectors.toList());
    }

    private MutableIssue adjustIssue(ApplicationUser user, Issue issue, long timeSpentChange, Long newEstimate) {
        MutableIssue stored = issueManager.getIssueObject(issue.getId());
        if (stored == null) {
            return null;
        }
        long timeSpent = valueOf(stored.getTimeSpent()) + timeSpentChange;
        stored.setTimeSpent(timeSpent < 0 ? 0L : timeSpent);
        if (newEstimate != null) {
            stored.setEstimate(newEstimate);
        }
        issueManager.updateIssue(user, stored, EventDispatchOption.DO_NOT_DISPATCH, false);
        return stored;
    }

    private static long valueOf(Long seconds) {
        return seconds == null ? 0L : seconds;
    }
}
