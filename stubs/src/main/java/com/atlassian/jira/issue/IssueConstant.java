// Stand-in for Jira's IssueConstant: what issue types, statuses and resolutions share (id, name, description;
// equal when of the same kind and id). Written from the plug-in's calls.
package com.atlassian.jira.issue;

import java.util.Objects;

public abstract class IssueConstant {
    private final String id;
    private final String name;
    private final String description;

    protected IssueConstant(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(id, ((IssueConstant) o).id);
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
