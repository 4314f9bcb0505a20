// Stand-in for Jira's FieldConfigurationScheme: the read view of a field layout scheme, which maps
// issue types to field layouts. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldConfigurationScheme {

    Long getId();

    String getName();

    String getDescription();

    /**
     * The layout id for the issue type: its own entry, else the default entry (null issue type);
     * null means the default field layout.
     */
    Long getFieldLayoutId(String issueTypeId);
}
