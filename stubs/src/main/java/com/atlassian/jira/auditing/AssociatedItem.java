// Stand-in for Jira's AssociatedItem: an object an audit record is about or mentions. Written from the plug-in's calls.
package com.atlassian.jira.auditing;

public class AssociatedItem {

    public enum Type {
        GROUP,
        SCHEME,
        USER
    }

    private final Type type;
    private final String name;
    private final String id;

    public AssociatedItem(Type type, String name, String id) {
        this.type = type;
        this.name = name;
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return type + " " + name + (id == null ? "" : " (" + id + ")");
    }
}
