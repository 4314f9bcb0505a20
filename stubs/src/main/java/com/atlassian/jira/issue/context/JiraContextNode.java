// Stand-in for Jira's JiraContextNode: the context a field config scheme applies to, either one
// project or global (all projects). Written from the plug-in's calls.
package com.atlassian.jira.issue.context;

import com.atlassian.jira.project.Project;

public final class JiraContextNode {

    private static final JiraContextNode GLOBAL = new JiraContextNode(null);

    private final Project project;

    private JiraContextNode(Project project) {
        this.project = project;
    }

    public static JiraContextNode global() {
        return GLOBAL;
    }

    public static JiraContextNode forProject(Project project) {
        return new JiraContextNode(project);
    }

    public boolean isGlobal() {
        return project == null;
    }

    /**
     * The project of a project context; null for the global context.
     */
    public Project getProjectObject() {
        return project;
    }

    public Long getProjectId() {
        return project == null ? null : project.getId();
    }

    @Override
    public String toString() {
        return project == null ? "global" : "project " + project.getId();
    }
}
