// Stand-in for Jira's PermissionScheme: a stored permission scheme (its grants are kept by PermissionSchemeManager). Written from the plug-in's calls.
package com.atlassian.jira.permission;

public final class PermissionScheme {

    private final Long id;
    private final String name;

    public PermissionScheme(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "PermissionScheme " + id + " '" + name + "'";
    }
}
