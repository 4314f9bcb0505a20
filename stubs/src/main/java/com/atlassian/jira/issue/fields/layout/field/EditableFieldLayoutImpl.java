// Stand-in for Jira's EditableFieldLayoutImpl: a field layout held in memory; a null id means a new
// layout that FieldLayoutManager gives an id when it stores it. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps its own copies of the given items, so hide, show, makeRequired and makeOptional change
 * only this layout until FieldLayoutManager stores it; each finds the item by its field's id and
 * throws IllegalArgumentException for a null or unknown item, and summary and issuetype can be
 * neither hidden nor made optional.
 */
public class EditableFieldLayoutImpl implements EditableFieldLayout {

    /**
     * Fields that are always shown and required.
     */
    static final List<String> MANDATORY_FIELDS = Collections.unmodifiableList(Arrays.asList("summary", "issuetype"));

    private final Long id;
    private final List<FieldLayoutItem> items = new ArrayList<>();
    private String name;
    private String description;

    /**
     * The layout gets its own copies of the items.
     */
    public EditableFieldLayoutImpl(Long id, List<FieldLayoutItem> fieldLayoutItems) {
        this.id = id;
        if (fieldLayoutItems != null) {
            fieldLayoutItems.forEach(item -> items.add(item.copy()));
        }
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public List<FieldLayoutItem> getFieldLayoutItems() {
        return Collections.unmodifiableList(items);
    }

    @Override
    public FieldLayoutItem getFieldLayoutItem(String fieldId) {
        for (FieldLayoutItem item : items) {
            if (item.getOrderableField().getId().equals(fieldId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public FieldLayoutItem getFieldLayoutItem(OrderableField orderableField) {
        return orderableField == null ? null : getFieldLayoutItem(orderableField.getId());
    }

    @Override
    public void hide(FieldLayoutItem fieldLayoutItem) {
        FieldLayoutItem item = findItem(fieldLayoutItem);
        if (isMandatory(item)) {
            throw new IllegalArgumentException("Field '" + item.getOrderableField().getId() + "' cannot be hidden");
        }
        item.setHidden(true);
    }

    @Override
    public void show(FieldLayoutItem fieldLayoutItem) {
        findItem(fieldLayoutItem).setHidden(false);
    }

    @Override
    public void makeRequired(FieldLayoutItem fieldLayoutItem) {
        findItem(fieldLayoutItem).setRequired(true);
    }

    @Override
    public void makeOptional(FieldLayoutItem fieldLayoutItem) {
        FieldLayoutItem item = findItem(fieldLayoutItem);
        if (isMandatory(item)) {
            throw new IllegalArgumentException("Field '" + item.getOrderableField().getId() + "' cannot be optional");
        }
        item.setRequired(false);
    }

    /**
     * Appends an item for a field the layout does not hold yet (FieldLayoutManager fills in fields
     * created after the layout was stored).
     */
    void addItem(FieldLayoutItem item) {
        items.add(item);
    }

    static boolean isMandatory(FieldLayoutItem item) {
        return MANDATORY_FIELDS.contains(item.getOrderableField().getId());
    }

    private FieldLayoutItem findItem(FieldLayoutItem fieldLayoutItem) {
        if (fieldLayoutItem == null) {
            throw new IllegalArgumentException("No field layout item given");
        }
        FieldLayoutItem item = getFieldLayoutItem(fieldLayoutItem.getOrderableField());
        if (item == null) {
            throw new IllegalArgumentException("Field '" + fieldLayoutItem.getOrderableField().getId()
                    + "' is not in field layout " + name);
        }
        return item;
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
