// Stand-in for Jira's ProjectCreationData: what a new project is created from, built with its Builder.
// Written from the plug-in's calls.
package com.atlassian.jira.bc.project;

import com.atlassian.jira.project.type.ProjectTypeKey;
import com.atlassian.jira.user.ApplicationUser;

public class ProjectCreationData {

    private final String name;
    private final String key;
    private final String description;
    private final ApplicationUser lead;
    private final ProjectTypeKey projectTypeKey;

    private ProjectCreationData(Builder builder) {
        this.name = builder.name;
        this.key = builder.key;
        this.description = builder.description;
        this.lead = builder.lead;
        this.projectTypeKey = builder.projectTypeKey;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public ApplicationUser getLead() {
        return lead;
    }

    public ProjectTypeKey getProjectTypeKey() {
        return projectTypeKey;
    }

    /**
     * This builder keeps only name, key, description, lead and type. Jira's builder also takes
     * further settings, such as the URL, assignee type and avatar id, and this stub does not have
     * them.
     */
    public static class Builder {

        private String name;
        private String key;
        private String description;
        private ApplicationUser lead;
        private ProjectTypeKey projectTypeKey;

        public Builder withName(String newName) {
            this.name = newName;
            return this;
        }

        public Builder withKey(String newKey) {
            this.key = newKey;
            return this;
        }

        public Builder withDescription(String newDescription) {
            this.description = newDescription;
            return this;
        }

        public Builder withLead(ApplicationUser newLead) {
            this.lead = newLead;
            return this;
        }

        public Builder withType(ProjectTypeKey newProjectTypeKey) {
            this.projectTypeKey = newProjectTypeKey;
            return this;
        }

        public ProjectCreationData build() {
            return new ProjectCreationData(this);
        }
    }
}
