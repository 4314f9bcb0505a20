// Stand-in for Jira's CustomFieldUtils: builds the contexts (project or global) for field config
// schemes. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CustomFieldUtils {

    private CustomFieldUtils() {
    }

    /**
     * A global request gives the one global context. Otherwise each project id that resolves gives
     * one project context, in the given order; unknown ids and a null array give none.
     */
    public static List<JiraContextNode> buildJiraIssueContexts(boolean global, Long[] projectIds,
                                                               ProjectManager projectManager) {
        if (global) {
            return Collections.singletonList(JiraContextNode.global());
        }
        List<JiraContextNode> contexts = new ArrayList<>();
        if (projectIds == null) {
            return contexts;
        }
        for (Long projectId : projectIds) {
            Project project = projectId == null ? null : projectManager.getProjectObj(projectId);
            if (project != null) {
                contexts.add(JiraContextNode.forProject(project));
            }
        }
        return contexts;
    }
}
