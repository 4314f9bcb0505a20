// Stand-in for Jira's IssueFieldConstants: ids of the system fields. Written from the plug-in's calls.
package com.atlassian.jira.issue;

/**
 * Only some of Jira's system field ids; Jira's own list also has priority, labels and more.
 */
public final class IssueFieldConstants {
    public static final String PROJECT = "project";
    public static final String ISSUE_TYPE = "issuetype";
    public static final String SUMMARY = "summary";
    public static final String DESCRIPTION = "description";
    public static final String REPORTER = "reporter";
    public static final String ASSIGNEE = "assignee";
    public static final String STATUS = "status";
    public static final String RESOLUTION = "resolution";
    public static final String SECURITY = "security";
    public static final String ATTACHMENT = "attachment";
    public static final String COMMENT = "comment";
    public static final String TIME_ORIGINAL_ESTIMATE = "timeoriginalestimate";
    public static final String TIME_ESTIMATE = "timeestimate";
    public static final String TIME_SPENT = "timespent";

    private IssueFieldConstants() {
    }
}
