// Stand-in for Jira's FieldConfigScheme: a configuration scheme of one configurable field (a custom
// field, or the issue type field for issue type schemes): its field configs per issue type and the
// contexts (projects or global) it applies to. Kept by FieldConfigSchemeManager. Written from the
// plug-in's calls.
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class FieldConfigScheme {

    private final Long id;
    private final String name;
    private final String description;
    private final String fieldId;
    private final Map<String, FieldConfig> configs;
    private volatile List<JiraContextNode> contexts;

    /**
     * @param configs field configs by issue type id; the null key stands for all issue types
     */
    public FieldConfigScheme(Long id, String name, String description, String fieldId,
                             Map<String, FieldConfig> configs, List<JiraContextNode> contexts) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.fieldId = fieldId;
        this.configs = Collections.unmodifiableMap(new LinkedHashMap<>(configs));
        setContexts(contexts);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFieldId() {
        return fieldId;
    }

    /**
     * Field configs by issue type id (null key: all issue types).
     */
    public Map<String, FieldConfig> getConfigs() {
        return configs;
    }

    /**
     * The scheme's field config when all its issue types share one; null when it has none. Throws
     * IllegalStateException when the scheme holds several different configs.
     */
    public FieldConfig getOneAndOnlyConfig() {
        Set<FieldConfig> distinct = new HashSet<>(configs.values());
        if (distinct.isEmpty()) {
            return null;
        }
        if (distinct.size() > 1) {
            throw new IllegalStateException("Field config scheme " + id + " has " + distinct.size() + " configs");
        }
        return distinct.iterator().next();
    }

    public List<JiraContextNode> getContexts() {
        return contexts;
    }

    /**
     * Replaces the contexts; FieldConfigSchemeManager calls this when a scheme is updated.
     */
    public void setContexts(List<JiraContextNode> contexts) {
        this.contexts = contexts == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(contexts));
    }

    /**
     * The projects of the scheme's project contexts, in context order (none for a global scheme).
     */
    public List<Project> getAssociatedProjectObjects() {
        return contexts.stream()
                .filter(context -> !context.isGlobal())
                .map(JiraContextNode::getProjectObject)
                .collect(Collectors.toList());
    }

    public boolean isAssociatedWithProject(Long projectId) {
        return contexts.stream().anyMatch(context -> !context.isGlobal()
                && Objects.equals(context.getProjectId(), projectId));
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
