// Stand-in for Jira's FieldScreenLayoutItem: one field on a screen tab, at a position (0 = first).
// Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

public class FieldScreenLayoutItem {

    private final String fieldId;
    private int position;

    FieldScreenLayoutItem(String fieldId, int position) {
        this.fieldId = fieldId;
        this.position = position;
    }

    public String getFieldId() {
        return fieldId;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return position + ":" + fieldId;
    }
}
