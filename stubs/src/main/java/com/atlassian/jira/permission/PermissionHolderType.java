// Stand-in for Jira's PermissionHolderType: the kind of holder a permission is granted to, known by its key.
// Written from the plug-in's calls.
package com.atlassian.jira.permission;

public interface PermissionHolderType {

    String getKey();
}
