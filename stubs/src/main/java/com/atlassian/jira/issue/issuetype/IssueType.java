// Stand-in for Jira's IssueType: an issue type kept by IssueTypeManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.issue.IssueConstant;

import java.util.Objects;

public class IssueType implements IssueConstant {
    private final String id;
    private final String name;
    private final String description;

    public IssueType(String id, String name, String description) {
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

    /** No translations are kept: the name itself. */
    public String getNameTranslation() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IssueType && Objects.equals(id, ((IssueType) o).id);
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
