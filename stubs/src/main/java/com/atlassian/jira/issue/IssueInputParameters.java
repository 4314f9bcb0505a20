// Stand-in for Jira's IssueInputParameters: the field values given to IssueService, by field id, as the strings a form
// would send. Written from the plug-in's calls.
package com.atlassian.jira.issue;

import java.util.Map;

public interface IssueInputParameters {
    IssueInputParameters setProjectId(Long projectId);

    IssueInputParameters setIssueTypeId(String issueTypeId);

    IssueInputParameters setSummary(String summary);

    IssueInputParameters setDescription(String description);

    /** A user name; null unassigns. */
    IssueInputParameters setAssigneeId(String assigneeId);

    /** A user name. */
    IssueInputParameters setReporterId(String reporterId);

    /** Values for the custom field with this numeric id; a single null (or empty) value clears the field. */
    IssueInputParameters addCustomFieldValue(Long customFieldId, String... values);

    /** Values for the custom field with this id ("customfield_N"). */
    IssueInputParameters addCustomFieldValue(String fullCustomFieldId, String... values);

    /** All values given, by field id ("summary", "pid", "customfield_N", "comment", ...). */
    Map<String, String[]> getActionParameters();

    /** The comment given under the comment field's id, or null. */
    String getCommentValue();
}
