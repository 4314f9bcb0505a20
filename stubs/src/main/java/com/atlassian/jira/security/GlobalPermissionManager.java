// Stand-in for Jira's GlobalPermissionManager: ADMINISTER belongs to the members of jira-administrators.
// Written from the plug-in's calls.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;

import javax.inject.Named;

@Named
public class GlobalPermissionManager {

    public static final String ADMINISTRATORS_GROUP = "jira-administrators";

    private final GroupManager groupManager;

    public GlobalPermissionManager(GroupManager groupManager) {
        this.groupManager = groupManager;
    }

    /**
     * False for an anonymous user.
     */
    public boolean hasPermission(GlobalPermissionKey permission, ApplicationUser user) {
        if (user == null) {
            return false;
        }
        if (GlobalPermissionKey.ADMINISTER.equals(permission)) {
            return groupManager.isUserInGroup(user, ADMINISTRATORS_GROUP);
        }
        return false;
    }
}
