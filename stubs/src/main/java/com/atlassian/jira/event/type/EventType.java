// Stand-in for Jira's EventType: the ids of the issue event types. Written from the plug-in's calls.
package com.atlassian.jira.event.type;

public final class EventType {
    public static final Long ISSUE_CREATED_ID = 1L;
    public static final Long ISSUE_UPDATED_ID = 2L;
    public static final Long ISSUE_DELETED_ID = 8L;
    public static final Long ISSUE_WORKLOGGED_ID = 10L;
    public static final Long ISSUE_GENERICEVENT_ID = 13L;
    public static final Long ISSUE_WORKLOG_DELETED_ID = 16L;

    private EventType() {
    }
}
