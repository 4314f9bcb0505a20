// Stand-in for Jira's PermissionHolder: whom a permission is granted to: a holder type and its parameter (or
// null). Written from the plug-in's calls.
package com.atlassian.jira.permission;

public final class PermissionHolder {

    private final PermissionHolderType type;
    private final String parameter;

    private PermissionHolder(PermissionHolderType type, String parameter) {
        this.type = type;
        this.parameter = parameter;
    }

    public static PermissionHolder holder(PermissionHolderType type) {
        return new PermissionHolder(type, null);
    }

    public static PermissionHolder holder(PermissionHolderType type, String parameter) {
        return new PermissionHolder(type, parameter);
    }

    public PermissionHolderType getType() {
        return type;
    }

    public String getParameter() {
        return parameter;
    }

    @Override
    public String toString() {
        return type.getKey() + (parameter == null ? "" : "(" + parameter + ")");
    }
}
