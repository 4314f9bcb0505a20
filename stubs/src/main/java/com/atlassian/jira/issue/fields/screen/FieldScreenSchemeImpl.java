// Stand-in for Jira's FieldScreenSchemeImpl: a field screen scheme held in memory and stored with
// FieldScreenSchemeManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * The first store() gets an id from FieldScreenSchemeManager; later calls replace the stored
 * scheme. Items are matched by identical operation, one per operation, and getFieldScreen falls
 * back to the null-operation item's screen.
 */
public class FieldScreenSchemeImpl implements FieldScreenScheme {

    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final List<FieldScreenSchemeItem> items = new ArrayList<>();
    private Long id;
    private String name;
    private String description;

    public FieldScreenSchemeImpl(FieldScreenSchemeManager fieldScreenSchemeManager) {
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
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
    public void store() {
        if (id == null) {
            id = fieldScreenSchemeManager.createFieldScreenScheme(this);
        } else {
            fieldScreenSchemeManager.updateFieldScreenScheme(this);
        }
    }

    @Override
    public synchronized void addFieldScreenSchemeItem(FieldScreenSchemeItem fieldScreenSchemeItem) {
        items.removeIf(item -> item.getIssueOperation() == fieldScreenSchemeItem.getIssueOperation());
        items.add(fieldScreenSchemeItem);
    }

    @Override
    public synchronized FieldScreen getFieldScreen(ScreenableIssueOperation issueOperation) {
        FieldScreen defaultScreen = null;
        for (FieldScreenSchemeItem item : items) {
            if (item.getIssueOperation() == issueOperation) {
                return item.getFieldScreen();
            }
            if (item.getIssueOperation() == null) {
                defaultScreen = item.getFieldScreen();
            }
        }
        return defaultScreen;
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
