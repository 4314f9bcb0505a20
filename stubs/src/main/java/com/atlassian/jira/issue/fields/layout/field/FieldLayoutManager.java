// Stand-in for Jira's FieldLayoutManager: keeps field layouts (field configurations), field layout
// schemes and their association with projects in memory. Every layout it hands out holds an item for
// every orderable field: a field the stored layout has no item for (e.g. a custom field created later)
// is shown and optional. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Named;

@Named
public class FieldLayoutManager {

    private final FieldManager fieldManager;
    private final Map<Long, EditableFieldLayoutImpl> layouts = new LinkedHashMap<>();
    private final Map<Long, FieldLayoutScheme> schemes = new LinkedHashMap<>();
    private final Map<Long, Long> schemeIdByProjectId = new HashMap<>();
    private EditableDefaultFieldLayout defaultLayout = new EditableDefaultFieldLayout("Default Field Configuration",
            "The default field configuration", new ArrayList<>());
    private long nextLayoutId = 10000;
    private long nextSchemeId = 10000;

    public FieldLayoutManager(FieldManager fieldManager) {
        this.fieldManager = fieldManager;
    }

    /**
     * A copy of the default layout.
     */
    public synchronized EditableDefaultFieldLayout getEditableDefaultFieldLayout() {
        EditableDefaultFieldLayout copy = new EditableDefaultFieldLayout(defaultLayout.getName(),
                defaultLayout.getDescription(), defaultLayout.getFieldLayoutItems());
        completeItems(copy);
        return copy;
    }

    /**
     * A copy of the stored layout with the id (null: the default layout), or null.
     */
    public synchronized EditableFieldLayout getEditableFieldLayout(Long id) {
        if (id == null) {
            return getEditableDefaultFieldLayout();
        }
        EditableFieldLayoutImpl stored = layouts.get(id);
        return stored == null ? null : copyOf(stored);
    }

    /**
     * Copies of the default layout and of every stored layout, in creation order.
     */
    public synchronized List<EditableFieldLayout> getEditableFieldLayouts() {
        List<EditableFieldLayout> result = new ArrayList<>();
        result.add(getEditableDefaultFieldLayout());
        layouts.values().forEach(layout -> result.add(copyOf(layout)));
        return result;
    }

    /**
     * Stores the layout: the default layout replaces the default, a layout without an id is stored
     * as a new one with the next id (from 10000), any other replaces the stored layout with its id.
     */
    public synchronized void storeEditableFieldLayout(EditableFieldLayout layout) {
        store(layout);
    }

    /**
     * Stores the layout as {@link #storeEditableFieldLayout} does and returns a copy of what is
     * stored, with its id.
     */
    public synchronized EditableFieldLayout storeAndReturnEditableFieldLayout(EditableFieldLayout layout) {
        EditableFieldLayoutImpl stored = store(layout);
        return stored == null ? getEditableDefaultFieldLayout() : copyOf(stored);
    }

    /**
     * The layout for the issue: from the field layout scheme of the issue's project, the entry for
     * the issue's type or else the default entry; the default layout when there is none.
     */
    public synchronized FieldLayout getFieldLayout(Issue issue) {
        Long schemeId = issue.getProjectId() == null ? null : schemeIdByProjectId.get(issue.getProjectId());
        FieldLayoutScheme scheme = schemeId == null ? null : schemes.get(schemeId);
        Long layoutId = scheme == null ? null : scheme.getFieldLayoutId(issue.getIssueTypeId());
        EditableFieldLayout layout = layoutId == null ? null : getEditableFieldLayout(layoutId);
        return layout != null ? layout : getEditableDefaultFieldLayout();
    }

    /**
     * Creates a field layout scheme (id from 10000) whose default entry uses the default layout.
     */
    public synchronized FieldLayoutScheme createFieldLayoutScheme(String name, String description) {
        FieldLayoutScheme scheme = new FieldLayoutScheme(nextSchemeId++, name, description);
        new FieldLayoutSchemeEntity(scheme, null, null).store();
        schemes.put(scheme.getId(), scheme);
        return scheme;
    }

    public synchronized List<FieldLayoutScheme> getFieldLayoutSchemes() {
        return new ArrayList<>(schemes.values());
    }

    /**
     * The field layout scheme associated with the project, or null.
     */
    public synchronized FieldConfigurationScheme getFieldConfigurationScheme(Project project) {
        Long schemeId = schemeIdByProjectId.get(project.getId());
        return schemeId == null ? null : schemes.get(schemeId);
    }

    /**
     * Associates the project with the scheme, in place of any earlier one.
     */
    public synchronized void addSchemeAssociation(Project project, Long fieldLayoutSchemeId) {
        if (!schemes.containsKey(fieldLayoutSchemeId)) {
            throw new IllegalArgumentException("Unknown field layout scheme " + fieldLayoutSchemeId);
        }
        schemeIdByProjectId.put(project.getId(), fieldLayoutSchemeId);
    }

    /**
     * Ends the project's association with the scheme, if it has that one.
     */
    public synchronized void removeSchemeAssociation(Project project, Long fieldLayoutSchemeId) {
        if (Objects.equals(schemeIdByProjectId.get(project.getId()), fieldLayoutSchemeId)) {
            schemeIdByProjectId.remove(project.getId());
        }
    }

    /**
     * Returns the stored layout, or null when the default layout was stored.
     */
    private EditableFieldLayoutImpl store(EditableFieldLayout layout) {
        if (layout instanceof EditableDefaultFieldLayout) {
            defaultLayout = new EditableDefaultFieldLayout(layout.getName(), layout.getDescription(),
                    layout.getFieldLayoutItems());
            return null;
        }
        Long id = layout.getId() != null ? layout.getId() : nextLayoutId++;
        EditableFieldLayoutImpl stored = new EditableFieldLayoutImpl(id, layout.getFieldLayoutItems());
        stored.setName(layout.getName());
        stored.setDescription(layout.getDescription());
        layouts.put(id, stored);
        return stored;
    }

    private EditableFieldLayoutImpl copyOf(EditableFieldLayoutImpl stored) {
        EditableFieldLayoutImpl copy = new EditableFieldLayoutImpl(stored.getId(), stored.getFieldLayoutItems());
        copy.setName(stored.getName());
        copy.setDescription(stored.getDescription());
        completeItems(copy);
        return copy;
    }

    private void completeItems(EditableFieldLayoutImpl layout) {
        for (OrderableField field : fieldManager.getOrderableFields()) {
            if (layout.getFieldLayoutItem(field) == null) {
                FieldLayoutItem item = new FieldLayoutItem(field, false, false);
                item.setRequired(EditableFieldLayoutImpl.isMandatory(item));
                layout.addItem(item);
            }
        }
    }
}
