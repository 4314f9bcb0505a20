// Stand-in for Jira's FieldConfig: one configuration of a configurable field inside a field config
// scheme; options and default values are kept per field config. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.config;

import java.util.Objects;

public class FieldConfig {

    private final Long id;
    private final String name;
    private final String fieldId;

    public FieldConfig(Long id, String name, String fieldId) {
        this.id = id;
        this.name = name;
        this.fieldId = fieldId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The id of the configured field, e.g. "issuetype" or "customfield_10000".
     */
    public String getFieldId() {
        return fieldId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldConfig)) {
            return false;
        }
        return Objects.equals(id, ((FieldConfig) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
