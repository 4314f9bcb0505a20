// Stand-in for Jira's ProjectRole: a project role kept by ProjectRoleManager. Written from the plug-in's calls.
package com.atlassian.jira.security.roles;

import java.util.Objects;

public final class ProjectRole {

    private final Long id;
    private final String name;

    public ProjectRole(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProjectRole && Objects.equals(id, ((ProjectRole) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name + "(" + id + ")";
    }
}
