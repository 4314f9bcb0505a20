// Stand-in for Jira's CustomFieldSearcher: a searcher kind for custom fields, known to
// CustomFieldManager by its complete module key. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields;

public class CustomFieldSearcher {

    private final String key;

    public CustomFieldSearcher(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
