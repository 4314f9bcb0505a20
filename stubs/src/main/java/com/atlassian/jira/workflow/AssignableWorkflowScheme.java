// Stand-in for Jira's AssignableWorkflowScheme: a workflow scheme: its default workflow and the workflow of each
// issue type, built with its Builder. Written from the plug-in's calls.
package com.atlassian.jira.workflow;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AssignableWorkflowScheme {

    private final Long id;
    private final String name;
    private final String description;
    private final String defaultWorkflow;
    private final Map<String, String> mappings;

    AssignableWorkflowScheme(Long id, String name, String description, String defaultWorkflow,
                             Map<String, String> mappings) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.defaultWorkflow = defaultWorkflow;
        this.mappings = Collections.unmodifiableMap(new LinkedHashMap<>(mappings));
    }

    /**
     * Null until the scheme is stored by WorkflowSchemeManager.createScheme.
     */
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The name of the workflow of issue types without a workflow of their own, or null.
     */
    public String getConfiguredDefaultWorkflow() {
        return defaultWorkflow;
    }

    /**
     * Issue type id to workflow name, for the issue types with a workflow of their own.
     */
    public Map<String, String> getMappings() {
        return mappings;
    }

    @Override
    public String toString() {
        return "WorkflowScheme " + id + " '" + name + "'";
    }

    public static final class Builder {

        private String name;
        private String description;
        private String defaultWorkflow;

        Builder() {
        }

        public Builder setName(String newName) {
            this.name = newName;
            return this;
        }

        public Builder setDescription(String newDescription) {
            this.description = newDescription;
            return this;
        }

        public Builder setDefaultWorkflow(String workflowName) {
            this.defaultWorkflow = workflowName;
            return this;
        }

        public AssignableWorkflowScheme build() {
            return new AssignableWorkflowScheme(null, name, description, defaultWorkflow,
                    Collections.<String, String>emptyMap());
        }
    }
}
