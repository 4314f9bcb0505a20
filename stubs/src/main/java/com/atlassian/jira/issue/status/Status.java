// Stand-in for Jira's Status: a workflow status kept by StatusManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.IssueConstant;

import java.util.Objects;

public class Status implements IssueConstant {
    private final String id;
    private final String name;
    private final String description;

    public Status(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Status && Objects.equals(id, ((Status) o).id);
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
