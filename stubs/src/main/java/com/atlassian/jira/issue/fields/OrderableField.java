// Stand-in for Jira's OrderableField: a field that can be placed on screens and in field layouts
// (system fields such as summary or reporter, and every custom field). Written from the plug-in's calls.
package com.atlassian.jira.issue.fields;

import java.util.Objects;

public class OrderableField {

    private final String id;
    private final String name;

    public OrderableField(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(id, ((OrderableField) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
