// Stand-in for Jira's Project: a project kept by ProjectManager. Its issue types come from the issue type scheme
// associated with it. Written from the plug-in's calls.
package com.atlassian.jira.project;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;
import java.util.Objects;

public class Project {

    private final Long id;
    private final String key;
    private final String name;

    public Project(Long id, String key, String name) {
        this.id = id;
        this.key = key;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Collection<IssueType> getIssueTypes() {
        return ComponentAccessor.getIssueTypeSchemeManager().getIssueTypesForProject(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Project && Objects.equals(id, ((Project) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return key + "(" + id + ")";
    }
}
