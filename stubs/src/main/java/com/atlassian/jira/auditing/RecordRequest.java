// Stand-in for Jira's RecordRequest: an audit record being built. Each with.../for... call returns this request;
// it keeps the summary and the associated items, the only parts read back. Written from the plug-in's calls.
package com.atlassian.jira.auditing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordRequest {

    private final String summary;
    private final List<AssociatedItem> associatedItems = new ArrayList<>();

    public RecordRequest(AuditingCategory category, String summary, String eventSource) {
        this.summary = summary;
    }

    public RecordRequest forObject(AssociatedItem.Type type, String name) {
        return this;
    }

    public RecordRequest withAssociatedItem(AssociatedItem.Type type, String name, String id) {
        associatedItems.add(new AssociatedItem(type, name, id));
        return this;
    }

    public RecordRequest withChangedValues(List<ChangedValue> values) {
        return this;
    }

    public RecordRequest withDescription(String newDescription) {
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public List<AssociatedItem> getAssociatedItems() {
        return Collections.unmodifiableList(associatedItems);
    }
}
