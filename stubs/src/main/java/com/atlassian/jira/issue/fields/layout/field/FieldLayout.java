// Stand-in for Jira's FieldLayout (a field configuration): the layout items of all orderable fields.
// Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

import java.util.List;

public interface FieldLayout {

    /**
     * The id given when the layout was stored; null for the default layout and a layout not yet
     * stored.
     */
    Long getId();

    String getName();

    String getDescription();

    List<FieldLayoutItem> getFieldLayoutItems();

    /**
     * The item of the field with the id, or null.
     */
    FieldLayoutItem getFieldLayoutItem(String fieldId);

    /**
     * The item of the field, or null.
     */
    FieldLayoutItem getFieldLayoutItem(OrderableField orderableField);
}
