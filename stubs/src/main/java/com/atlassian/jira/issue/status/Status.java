// Stand-in for Jira's Status: a workflow status kept by StatusManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.status.category.StatusCategory;

import java.util.Objects;

public class Status implements IssueConstant {
    private final String id;
    private final String name;
    private final String description;
    private final String iconUrl;
    private final StatusCategory statusCategory;

    public Status(String id, String name, String description, String iconUrl, StatusCategory statusCategory) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
        this.statusCategory = statusCategory;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public StatusCategory getStatusCategory() {
        return statusCategory;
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
