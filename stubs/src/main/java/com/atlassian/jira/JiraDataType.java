// Stand-in for Jira's JiraDataType: names the kind of value a JQL function returns. Written from the plug-in's calls.
package com.atlassian.jira;

import java.util.Objects;

public class JiraDataType {

    private final String name;

    public JiraDataType(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JiraDataType && Objects.equals(name, ((JiraDataType) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
