// Stand-in for Jira's ProjectTypeKey: the key of a project type. Written from the plug-in's calls.
package com.atlassian.jira.project.type;

import java.util.Objects;

public final class ProjectTypeKey {

    private final String key;

    public ProjectTypeKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProjectTypeKey && Objects.equals(key, ((ProjectTypeKey) o).key);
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
