// Stand-in for Jira's PermissionGrantInput: a permission granted to a holder. Written from the plug-in's calls.
package com.atlassian.jira.permission;

import com.atlassian.jira.security.plugin.ProjectPermissionKey;

public final class PermissionGrantInput {

    private final PermissionHolder holder;
    private final ProjectPermissionKey permission;

    private PermissionGrantInput(PermissionHolder holder, ProjectPermissionKey permission) {
        this.holder = holder;
        this.permission = permission;
    }

    public static PermissionGrantInput newGrant(PermissionHolder holder, ProjectPermissionKey permission) {
        return new PermissionGrantInput(holder, permission);
    }

    public PermissionHolder getHolder() {
        return holder;
    }

    public ProjectPermissionKey getPermission() {
        return permission;
    }

    @Override
    public String toString() {
        return permission + " -> " + holder;
    }
}
