// Stand-in for Jira's CustomFieldType: the behaviour of one kind of custom field (its key, default
// values, conversion of input strings to values, view parameters). T is the value an issue holds,
// S a single element of it. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;

import java.util.Collection;
import java.util.Map;

public interface CustomFieldType<T, S> {

    /**
     * Host hook: gives the type its complete module key ("pluginKey:moduleKey"). Called by
     * {@code CustomFieldManager.registerCustomFieldType} and for Jira's own types.
     */
    void init(String key);

    /**
     * The complete module key, e.g. "com.atlassian.jira.plugin.system.customfieldtypes:float".
     */
    String getKey();

    void setDefaultValue(FieldConfig fieldConfig, T value);

    /**
     * Host hook for IssueService: turns the strings given for this field in IssueInputParameters
     * into the value the issue keeps. No strings, or only null or blank ones, give null (clears
     * the field). Throws IllegalArgumentException for a string that does not convert.
     */
    T getValueFromStrings(Collection<String> values);

    /**
     * Parameters for the type's view and edit templates. Returns a new mutable map that overriding
     * types add to.
     */
    Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem);
}
