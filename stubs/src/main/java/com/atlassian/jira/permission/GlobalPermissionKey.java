// Stand-in for Jira's GlobalPermissionKey: the key of a global permission. Written from the plug-in's calls.
package com.atlassian.jira.permission;

import java.util.Objects;

public final class GlobalPermissionKey {

    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey("ADMINISTER");

    private final String key;

    private GlobalPermissionKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlobalPermissionKey && Objects.equals(key, ((GlobalPermissionKey) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
