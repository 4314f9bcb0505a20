// Stand-in for Jira's MutableIssue: an issue whose fields can be set and then stored through IssueManager. Written from the plug-in's calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.user.ApplicationUser;

public interface MutableIssue extends Issue {
    void setProjectId(Long projectId);

    void setIssueType(IssueType issueType);

    void setSummary(String summary);

    void setDescription(String description);

    void setReporter(ApplicationUser reporter);

    void setAssignee(ApplicationUser assignee);

    void setStatus(Status status);

    /** Also sets the resolution date: now for a new resolution, null when cleared. */
    void setResolution(Resolution resolution);

    void setOriginalEstimate(Long seconds);

    void setEstimate(Long seconds);

    void setTimeSpent(Long seconds);

    void setCustomFieldValue(CustomField customField, Object value);
}
