// Stand-in for Jira's Issue: read access to an issue kept by IssueManager. Written from the plug-in's calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;

public interface Issue {
    Long getId();

    /** "PROJECTKEY-n", null before the issue is created. */
    String getKey();

    Long getProjectId();

    IssueType getIssueType();

    String getIssueTypeId();

    String getSummary();

    String getDescription();

    ApplicationUser getReporter();

    ApplicationUser getReporterUser();

    ApplicationUser getAssignee();

    ApplicationUser getAssigneeUser();

    Status getStatus();

    Resolution getResolution();

    Timestamp getCreated();

    /** When the issue got its resolution, null while it has none. */
    Timestamp getResolutionDate();

    /** Seconds, null when not set. */
    Long getOriginalEstimate();

    /** Remaining estimate in seconds, null when not set. */
    Long getEstimate();

    /** Seconds, null when not set. */
    Long getTimeSpent();

    /** The value this issue holds for the field (Timestamp, Double, Option, ApplicationUser, Set of Label, String), or null. */
    Object getCustomFieldValue(CustomField customField);
}
