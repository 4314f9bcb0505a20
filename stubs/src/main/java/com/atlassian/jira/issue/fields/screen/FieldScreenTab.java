// Stand-in for Jira's FieldScreenTab: a named tab of a screen holding fields in order. Written from
// the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.List;

public class FieldScreenTab {

    private final String name;
    private final int position;
    private final List<FieldScreenLayoutItem> items = new ArrayList<>();

    FieldScreenTab(String name, int position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Adds the field at the end of the tab.
     */
    public synchronized FieldScreenLayoutItem addFieldScreenLayoutItem(String fieldId) {
        return addFieldScreenLayoutItem(fieldId, items.size());
    }

    /**
     * Adds the field at the position, moving the fields from there on one down; a position past the
     * end adds it at the end. Throws IllegalArgumentException when the field is on the tab already.
     */
    public synchronized FieldScreenLayoutItem addFieldScreenLayoutItem(String fieldId, int position) {
        if (getFieldScreenLayoutItem(fieldId) != null) {
            throw new IllegalArgumentException("Field '" + fieldId + "' is already on tab " + name);
        }
        int index = Math.max(0, Math.min(position, items.size()));
        FieldScreenLayoutItem item = new FieldScreenLayoutItem(fieldId, index);
        items.add(index, item);
        renumber();
        return item;
    }

    /**
     * The item of the field, or null.
     */
    public synchronized FieldScreenLayoutItem getFieldScreenLayoutItem(String fieldId) {
        for (FieldScreenLayoutItem item : items) {
            if (item.getFieldId().equals(fieldId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes the field at the position, moving the fields after it one up.
     */
    public synchronized void removeFieldScreenLayoutItem(int position) {
        items.remove(position);
        renumber();
    }

    private void renumber() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(i);
        }
    }

    @Override
    public String toString() {
        return name + " " + items;
    }
}
