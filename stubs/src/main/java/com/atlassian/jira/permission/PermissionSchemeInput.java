// Stand-in for Jira's PermissionSchemeInput: the name, description and grants of a permission scheme to create,
// built with its Builder. Written from the plug-in's calls.
package com.atlassian.jira.permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PermissionSchemeInput {

    private final String name;
    private final String description;
    private final List<PermissionGrantInput> permissions;

    private PermissionSchemeInput(Builder builder) {
        this.name = builder.name;
        this.description = builder.description;
        this.permissions = Collections.unmodifiableList(new ArrayList<>(builder.permissions));
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<PermissionGrantInput> getPermissions() {
        return permissions;
    }

    public static final class Builder {

        private final String name;
        private String description;
        private final List<PermissionGrantInput> permissions = new ArrayList<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder setDescription(String newDescription) {
            this.description = newDescription;
            return this;
        }

        public Builder addPermissions(List<PermissionGrantInput> grants) {
            permissions.addAll(grants);
            return this;
        }

        public PermissionSchemeInput build() {
            return new PermissionSchemeInput(this);
        }
    }
}
