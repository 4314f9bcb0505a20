// Stand-in for Jira's FieldConfigSchemeManager: keeps the field config schemes of all configurable
// fields (custom fields and the issue type field) and their field configs in memory. Written from the
// plug-in's calls.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Named;

@Named
public class FieldConfigSchemeManager {

    private final Map<Long, FieldConfigScheme> schemes = new LinkedHashMap<>();
    private long nextSchemeId = 10000;
    private long nextConfigId = 10000;

    public FieldConfigSchemeManager() {
    }

    /**
     * Creates a scheme (id from 10000) for the field with one new field config (id from 10000)
     * shared by the given issue type ids; no ids, or a null id, stand for all issue types.
     */
    public synchronized FieldConfigScheme createFieldConfigScheme(String name, String description,
                                                                  List<JiraContextNode> contexts,
                                                                  List<String> issueTypeIds, String fieldId) {
        FieldConfig config = new FieldConfig(nextConfigId++, "Default Configuration for " + name, fieldId);
        Map<String, FieldConfig> configs = new LinkedHashMap<>();
        if (issueTypeIds == null || issueTypeIds.isEmpty()) {
            configs.put(null, config);
        } else {
            issueTypeIds.forEach(issueTypeId -> configs.put(issueTypeId, config));
        }
        FieldConfigScheme scheme = new FieldConfigScheme(nextSchemeId++, name, description, fieldId, configs, contexts);
        schemes.put(scheme.getId(), scheme);
        return scheme;
    }

    /**
     * The scheme with the id, or null.
     */
    public synchronized FieldConfigScheme getFieldConfigScheme(Long id) {
        return id == null ? null : schemes.get(id);
    }

    /**
     * The schemes of the field, in creation order.
     */
    public synchronized List<FieldConfigScheme> getConfigSchemesForField(String fieldId) {
        return schemes.values().stream()
                .filter(scheme -> Objects.equals(scheme.getFieldId(), fieldId))
                .collect(Collectors.toList());
    }

    /**
     * Gives the scheme the contexts. A project (or the global context) belongs to one scheme per
     * field, so the same contexts are taken off the field's other schemes.
     */
    public synchronized FieldConfigScheme updateFieldConfigScheme(FieldConfigScheme scheme,
                                                                  List<JiraContextNode> contexts,
                                                                  ConfigurableField field) {
        FieldConfigScheme stored = schemes.get(scheme.getId());
        if (stored == null) {
            throw new IllegalArgumentException("Unknown field config scheme " + scheme.getId());
        }
        List<JiraContextNode> newContexts = contexts == null ? new ArrayList<>() : new ArrayList<>(contexts);
        String fieldId = field == null ? stored.getFieldId() : field.getId();
        for (FieldConfigScheme other : getConfigSchemesForField(fieldId)) {
            if (other != stored) {
                other.setContexts(other.getContexts().stream()
                        .filter(context -> newContexts.stream().noneMatch(newContext -> sameContext(context, newContext)))
                        .collect(Collectors.toList()));
            }
        }
        stored.setContexts(newContexts);
        return stored;
    }

    private static boolean sameContext(JiraContextNode a, JiraContextNode b) {
        return a.isGlobal() ? b.isGlobal() : !b.isGlobal() && Objects.equals(a.getProjectId(), b.getProjectId());
    }
}
