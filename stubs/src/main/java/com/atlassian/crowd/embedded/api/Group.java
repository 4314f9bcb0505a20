// Stand-in for Crowd's Group: a user group of the host, known by its name (equality on the name).
// Written from the plug-in's calls.
package com.atlassian.crowd.embedded.api;

import java.util.Objects;

public class Group {

    private final String name;

    public Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Group && Objects.equals(((Group) o).name, name);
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
