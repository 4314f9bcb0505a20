// Stand-in for Jira's IconType: the kind of owner an avatar icon belongs to. Written from the plug-in's calls.
package com.atlassian.jira.icon;

import java.util.Objects;

public final class IconType {

    public static final IconType ISSUE_TYPE_ICON_TYPE = new IconType("issuetype");

    private final String key;

    private IconType(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IconType && Objects.equals(key, ((IconType) o).key);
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
