// Stand-in for Jira's IssueSecuritySchemeService: associates an issue security scheme with a project. Written from the plug-in's calls.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

import javax.inject.Named;

@Named
public class IssueSecuritySchemeService {
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;
    private final ProjectManager projectManager;

    public IssueSecuritySchemeService(IssueSecuritySchemeManager issueSecuritySchemeManager, ProjectManager projectManager) {
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.projectManager = projectManager;
    }

    /**
     * Makes the scheme the project's issue security scheme. The issues here carry no security level, so the mapping
     * of old to new level ids has nothing to move.
     */
    public void assignSchemeToProject(ApplicationUser user, Long projectId, Long schemeId, Map<Long, Long> oldToNewSecurityLevelIds) {
        Project project = projectManager.getProjectObj(projectId);
        Scheme scheme = issueSecuritySchemeManager.getSchemeObject(schemeId);
        if (project == null || scheme == null) {
            throw new IllegalArgumentException("No project " + projectId + " or issue security scheme " + schemeId);
        }
        issueSecuritySchemeManager.addSchemeToProject(project, scheme);
    }
}
