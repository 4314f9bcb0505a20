// Stand-in for Jira's Resolution: a resolution kept by ResolutionManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.resolution;

import com.atlassian.jira.issue.IssueConstant;

import java.util.Objects;

public class Resolution implements IssueConstant {
    private final String id;
    private final String name;
    private final String description;

    public Resolution(String id, String name, String description) {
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
        return o instanceof Resolution && Objects.equals(id, ((Resolution) o).id);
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
