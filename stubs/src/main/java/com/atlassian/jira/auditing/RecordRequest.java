// Stand-in for Jira's RecordRequest: an audit record being built. Each with.../for... call changes this request
// and returns it. Written from the plug-in's calls.
package com.atlassian.jira.auditing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordRequest {

    private final AuditingCategory category;
    private final String summary;
    private final String eventSource;
    private AssociatedItem objectItem;
    private final List<AssociatedItem> associatedItems = new ArrayList<>();
    private final List<ChangedValue> changedValues = new ArrayList<>();
    private String description;

    public RecordRequest(AuditingCategory category, String summary, String eventSource) {
        this.category = category;
        this.summary = summary;
        this.eventSource = eventSource;
    }

    public RecordRequest forObject(AssociatedItem.Type type, String name) {
        this.objectItem = new AssociatedItem(type, name, null);
        return this;
    }

    public RecordRequest withAssociatedItem(AssociatedItem.Type type, String name, String id) {
        associatedItems.add(new AssociatedItem(type, name, id));
        return this;
    }

    public RecordRequest withChangedValues(List<ChangedValue> values) {
        changedValues.addAll(values);
        return this;
    }

    public RecordRequest withDescription(String newDescription) {
        this.description = newDescription;
        return this;
    }

    public AuditingCategory getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public String getEventSource() {
        return eventSource;
    }

    public AssociatedItem getObjectItem() {
        return objectItem;
    }

    public List<AssociatedItem> getAssociatedItems() {
        return Collections.unmodifiableList(associatedItems);
    }

    public List<ChangedValue> getChangedValues() {
        return Collections.unmodifiableList(changedValues);
    }

    public String getDescription() {
        return description;
    }
}
