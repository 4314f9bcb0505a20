// Stand-in for Jira's CustomFieldValuePersister: a host component handed to custom field types
// through their constructor. Values live on the issues here (MutableIssue), so the plug-in calls none
// of its members. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields.persistence;

import javax.inject.Named;

@Named
public class CustomFieldValuePersister {

    public CustomFieldValuePersister() {
    }
}
