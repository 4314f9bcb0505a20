// Stand-in for Jira's ProjectRoleManager: the project roles of a fresh instance (Users 10000, Developers 10001,
// Administrators 10002) and their members, given as groups that are members of the role in every project:
// Administrators holds jira-administrators. Written from the plug-in's calls.
package com.atlassian.jira.security.roles;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named
public class ProjectRoleManager {

    private final GroupManager groupManager;
    private final Map<Long, ProjectRole> roles = new LinkedHashMap<>();
    private final Map<Long, List<String>> roleGroups = new HashMap<>();
    private long nextId = 10000;

    public ProjectRoleManager(GroupManager groupManager) {
        this.groupManager = groupManager;
        addRole("Users", Collections.<String>emptyList());
        addRole("Developers", Collections.<String>emptyList());
        addRole("Administrators", Collections.singletonList("jira-administrators"));
    }

    private void addRole(String name, List<String> groups) {
        ProjectRole role = new ProjectRole(nextId++, name);
        roles.put(role.getId(), role);
        roleGroups.put(role.getId(), groups);
    }

    /**
     * The role with exactly this name, or null.
     */
    public synchronized ProjectRole getProjectRole(String name) {
        for (ProjectRole role : roles.values()) {
            if (role.getName().equals(name)) {
                return role;
            }
        }
        return null;
    }

    /**
     * The role, or null.
     */
    public synchronized ProjectRole getProjectRole(Long id) {
        return id == null ? null : roles.get(id);
    }

    /**
     * Whether the user is in one of the role's groups; false for an anonymous user or an unknown role.
     */
    public boolean isUserInProjectRole(ApplicationUser user, ProjectRole projectRole, Project project) {
        if (user == null || projectRole == null) {
            return false;
        }
        List<String> groups;
        synchronized (this) {
            groups = roleGroups.get(projectRole.getId());
        }
        if (groups == null) {
            return false;
        }
        for (String group : groups) {
            if (groupManager.isUserInGroup(user, group)) {
                return true;
            }
        }
        return false;
    }
}
