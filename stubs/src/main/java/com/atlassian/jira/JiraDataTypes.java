// Stand-in for Jira's JiraDataTypes: the data type constants. Written from the plug-in's calls.
package com.atlassian.jira;

public final class JiraDataTypes {

    public static final JiraDataType TEXT = new JiraDataType("text");

    private JiraDataTypes() {
    }
}
