// Stand-in for Jira's IssueEvent: published through the EventPublisher when an issue is created, changed, moved or deleted.
// Written from the plug-in's calls.
package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

public class IssueEvent {
    private final Issue issue;
    private final ApplicationUser user;
    private final Long eventTypeId;
    private final boolean sendMail;

    public IssueEvent(Issue issue, ApplicationUser user, Long eventTypeId, boolean sendMail) {
        this.issue = issue;
        this.user = user;
        this.eventTypeId = eventTypeId;
        this.sendMail = sendMail;
    }

    public Issue getIssue() {
        return issue;
    }

    public ApplicationUser getUser() {
        return user;
    }

    public Long getEventTypeId() {
        return eventTypeId;
    }

    public boolean isSendMail() {
        return sendMail;
    }
}
