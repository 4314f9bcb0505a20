// Stand-in for Jira's ConfigurableField: an orderable field whose configuration is kept in field
// config schemes (the issue type field and every custom field). Written from the plug-in's calls.
package com.atlassian.jira.issue.fields;

public class ConfigurableField extends OrderableField {

    public ConfigurableField(String id, String name) {
        super(id, name);
    }
}
