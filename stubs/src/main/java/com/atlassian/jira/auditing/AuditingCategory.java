// Stand-in for Jira's AuditingCategory: the categories of audit records. Written from the plug-in's calls.
package com.atlassian.jira.auditing;

public enum AuditingCategory {
    APPLICATIONS,
    GROUP_MANAGEMENT,
    PROJECTS,
    USER_MANAGEMENT
}
