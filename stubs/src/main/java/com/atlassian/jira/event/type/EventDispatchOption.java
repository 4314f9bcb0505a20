// Stand-in for Jira's EventDispatchOption: whether an issue change publishes an event, and which. Written from the plug-in's calls.
package com.atlassian.jira.event.type;

public final class EventDispatchOption {
    public static final EventDispatchOption DO_NOT_DISPATCH = new EventDispatchOption(null);
    public static final EventDispatchOption ISSUE_UPDATED = new EventDispatchOption(EventType.ISSUE_UPDATED_ID);
    public static final EventDispatchOption ISSUE_DELETED = new EventDispatchOption(EventType.ISSUE_DELETED_ID);

    private final Long eventTypeId;

    private EventDispatchOption(Long eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public boolean isEventBeingSent() {
        return eventTypeId != null;
    }

    /** The event type published, null for DO_NOT_DISPATCH. */
    public Long getEventTypeId() {
        return eventTypeId;
    }
}
