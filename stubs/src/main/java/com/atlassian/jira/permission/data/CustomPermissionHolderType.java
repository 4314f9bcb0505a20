// Stand-in for Jira's CustomPermissionHolderType: a holder type known only by its key, such as
// "applicationRole". Written from the plug-in's calls.
package com.atlassian.jira.permission.data;

import com.atlassian.jira.permission.PermissionHolderType;

import java.util.Objects;

public final class CustomPermissionHolderType implements PermissionHolderType {

    private final String key;
    private final String parameter;

    private CustomPermissionHolderType(String key, String parameter) {
        this.key = key;
        this.parameter = parameter;
    }

    public static PermissionHolderType permissionHolderType(String key, String parameter) {
        return new CustomPermissionHolderType(key, parameter);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomPermissionHolderType && Objects.equals(key, ((CustomPermissionHolderType) o).key)
                && Objects.equals(parameter, ((CustomPermissionHolderType) o).parameter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, parameter);
    }

    @Override
    public String toString() {
        return key;
    }
}
