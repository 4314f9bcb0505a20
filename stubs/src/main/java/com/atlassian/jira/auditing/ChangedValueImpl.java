// Stand-in for Jira's ChangedValueImpl: a ChangedValue holding its three strings. Written from the plug-in's calls.
package com.atlassian.jira.auditing;

public class ChangedValueImpl implements ChangedValue {

    private final String name;
    private final String from;
    private final String to;

    public ChangedValueImpl(String name, String from, String to) {
        this.name = name;
        this.from = from;
        this.to = to;
    }

    @Override
    public String toString() {
        return name + ": " + from + " -> " + to;
    }
}
