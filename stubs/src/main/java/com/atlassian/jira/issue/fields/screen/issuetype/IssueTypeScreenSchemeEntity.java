// Stand-in for Jira's IssueTypeScreenSchemeEntity: one entry of an issue type screen scheme, mapping
// an issue type (null: the default entry for every issue type without one of its own) to a field
// screen scheme. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;

public class IssueTypeScreenSchemeEntity {

    private String issueTypeId;
    private FieldScreenScheme fieldScreenScheme;

    public IssueTypeScreenSchemeEntity() {
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }

    public void setIssueTypeId(String issueTypeId) {
        this.issueTypeId = issueTypeId;
    }

    public FieldScreenScheme getFieldScreenScheme() {
        return fieldScreenScheme;
    }

    public void setFieldScreenScheme(FieldScreenScheme fieldScreenScheme) {
        this.fieldScreenScheme = fieldScreenScheme;
    }

    @Override
    public String toString() {
        return (issueTypeId == null ? "default" : issueTypeId) + " -> " + fieldScreenScheme;
    }
}
