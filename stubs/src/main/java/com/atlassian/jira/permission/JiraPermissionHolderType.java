// Stand-in for Jira's JiraPermissionHolderType: the built-in holder types. GROUP and PROJECT_ROLE take a
// parameter (group name, role id). Written from the plug-in's calls.
package com.atlassian.jira.permission;

public enum JiraPermissionHolderType implements PermissionHolderType {
    ANYONE("anyone"),
    GROUP("group"),
    PROJECT_ROLE("projectrole"),
    REPORTER("reporter"),
    ASSIGNEE("assignee");

    private final String key;

    JiraPermissionHolderType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
