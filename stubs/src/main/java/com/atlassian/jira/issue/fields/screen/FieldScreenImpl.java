// Stand-in for Jira's FieldScreenImpl: a screen held in memory and stored with FieldScreenManager.
// Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.List;

/**
 * The first store() gets an id from FieldScreenManager; later calls replace the stored screen
 * under it. A tab's position is the count of earlier tabs.
 */
public class FieldScreenImpl implements FieldScreen {

    private final FieldScreenManager fieldScreenManager;
    private final List<FieldScreenTab> tabs = new ArrayList<>();
    private Long id;
    private String name;
    private String description;

    public FieldScreenImpl(FieldScreenManager fieldScreenManager) {
        this.fieldScreenManager = fieldScreenManager;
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
            id = fieldScreenManager.createFieldScreen(this);
        } else {
            fieldScreenManager.updateFieldScreen(this);
        }
    }

    @Override
    public synchronized FieldScreenTab addTab(String name) {
        FieldScreenTab tab = new FieldScreenTab(name, tabs.size());
        tabs.add(tab);
        return tab;
    }

    @Override
    public synchronized FieldScreenTab getTab(int position) {
        return tabs.get(position);
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
