// Stand-in for Jira's FieldLayoutItem: how one field behaves in a field layout (field
// configuration): hidden or shown, required or optional. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

public class FieldLayoutItem {

    private final OrderableField orderableField;
    private boolean hidden;
    private boolean required;

    public FieldLayoutItem(OrderableField orderableField, boolean hidden, boolean required) {
        this.orderableField = orderableField;
        this.hidden = hidden;
        this.required = required;
    }

    public OrderableField getOrderableField() {
        return orderableField;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRequired() {
        return required;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    void setRequired(boolean required) {
        this.required = required;
    }

    FieldLayoutItem copy() {
        return new FieldLayoutItem(orderableField, hidden, required);
    }

    @Override
    public String toString() {
        return orderableField.getId() + (hidden ? " hidden" : " shown") + (required ? " required" : " optional");
    }
}
