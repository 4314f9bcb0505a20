// Stand-in for Jira's EditableDefaultFieldLayout: the default field configuration, which holds an item
// for every orderable field, custom fields included. It has no id. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.layout.field;

import java.util.List;

public class EditableDefaultFieldLayout extends EditableFieldLayoutImpl {

    public EditableDefaultFieldLayout(String name, String description, List<FieldLayoutItem> fieldLayoutItems) {
        super(null, fieldLayoutItems);
        setName(name);
        setDescription(description);
    }
}
