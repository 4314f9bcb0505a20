// Stand-in for the common part of Jira's custom field types: the module key, default values per field
// config (kept in GenericConfigManager) and the conversion of input strings. Written from the
// plug-in's calls.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class AbstractCustomFieldType<T, S> implements CustomFieldType<T, S> {

    private static final String DEFAULT_VALUE_TYPE = "DefaultValue";

    private final GenericConfigManager genericConfigManager;
    private volatile String key;

    protected AbstractCustomFieldType(GenericConfigManager genericConfigManager) {
        this.genericConfigManager = genericConfigManager;
    }

    @Override
    public void init(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setDefaultValue(FieldConfig fieldConfig, T value) {
        genericConfigManager.update(DEFAULT_VALUE_TYPE, fieldConfig.getId().toString(), value);
    }

    /**
     * Single-value types: blank strings are dropped, none left gives null, more than one throws
     * IllegalArgumentException, one is converted by {@link #getValueFromString(String)}.
     */
    @Override
    public T getValueFromStrings(Collection<String> values) {
        List<String> given = nonBlank(values);
        if (given.isEmpty()) {
            return null;
        }
        if (given.size() > 1) {
            throw new IllegalArgumentException("Field of type " + key + " takes one value, got " + given.size());
        }
        return getValueFromString(given.get(0));
    }

    /**
     * Converts one non-blank input string; throws IllegalArgumentException when it does not convert.
     */
    protected abstract T getValueFromString(String value);

    @Override
    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        return new HashMap<>();
    }

    protected static List<String> nonBlank(Collection<String> values) {
        if (values == null) {
            return java.util.Collections.emptyList();
        }
        return values.stream()
                .filter(value -> value != null && !value.trim().isEmpty())
                .collect(Collectors.toList());
    }
}
