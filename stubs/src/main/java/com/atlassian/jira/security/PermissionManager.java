// Stand-in for Jira's PermissionManager: project permissions read from the grants of the project's permission
// scheme. Holders: anyone; group (no group: anyone); project role (by id); applicationRole (any logged-in
// user); reporter and assignee need an issue, so they grant nothing on a project. Written from the plug-in's calls.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.JiraPermissionHolderType;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;

import javax.inject.Named;

/**
 * Jira declares PermissionManager as an interface, with DefaultPermissionManager behind it; this
 * stub is a concrete class.
 */
@Named
public class PermissionManager {

    public static final String APPLICATION_ROLE_HOLDER = "applicationRole";

    private final PermissionSchemeManager permissionSchemeManager;
    private final ProjectRoleManager projectRoleManager;
    private final GroupManager groupManager;

    public PermissionManager(PermissionSchemeManager permissionSchemeManager, ProjectRoleManager projectRoleManager,
                             GroupManager groupManager) {
        this.permissionSchemeManager = permissionSchemeManager;
        this.projectRoleManager = projectRoleManager;
        this.groupManager = groupManager;
    }

    /**
     * False for a null project or a project without a permission scheme.
     */
    public boolean hasPermission(ProjectPermissionKey permission, Project project, ApplicationUser user) {
        if (permission == null || project == null) {
            return false;
        }
        Scheme scheme = permissionSchemeManager.getSchemeFor(project);
        if (scheme == null) {
            return false;
        }
        for (SchemeEntity grant : scheme.getEntities()) {
            if (permission.permissionKey().equals(grant.getEntityTypeId()) && holds(grant, project, user)) {
                return true;
            }
        }
        return false;
    }

    private boolean holds(SchemeEntity grant, Project project, ApplicationUser user) {
        String type = grant.getType();
        String parameter = grant.getParameter();
        if (JiraPermissionHolderType.ANYONE.getKey().equals(type)) {
            return true;
        }
        if (JiraPermissionHolderType.GROUP.getKey().equals(type)) {
            return parameter == null || (user != null && groupManager.isUserInGroup(user, parameter));
        }
        if (JiraPermissionHolderType.PROJECT_ROLE.getKey().equals(type)) {
            if (user == null || parameter == null) {
                return false;
            }
            ProjectRole role;
            try {
                role = projectRoleManager.getProjectRole(Long.valueOf(parameter));
            } catch (NumberFormatException e) {
                return false;
            }
            return projectRoleManager.isUserInProjectRole(user, role, project);
        }
        // In Jira, an applicationRole grant that names an application covers only users with
        // access to that application; this stub ignores the parameter, so any logged-in user holds
        // it.
        if (APPLICATION_ROLE_HOLDER.equals(type)) {
            return user != null;
        }
        return false;
    }
}
