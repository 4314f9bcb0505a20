// Stand-in for Jira's FieldLayoutSchemeEntity: one entry of a field layout scheme, mapping an issue
// type (null: every issue type without an entry of its own) to a field layout (null: the default
// layout). Changes count once the entity is stored. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.layout.field;

public class FieldLayoutSchemeEntity {

    private final FieldLayoutScheme fieldLayoutScheme;
    private final String issueTypeId;
    private Long fieldLayoutId;

    public FieldLayoutSchemeEntity(FieldLayoutScheme fieldLayoutScheme, String issueTypeId, Long fieldLayoutId) {
        this.fieldLayoutScheme = fieldLayoutScheme;
        this.issueTypeId = issueTypeId;
        this.fieldLayoutId = fieldLayoutId;
    }

    public FieldLayoutScheme getFieldLayoutScheme() {
        return fieldLayoutScheme;
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }

    public Long getFieldLayoutId() {
        return fieldLayoutId;
    }

    public void setFieldLayoutId(Long fieldLayoutId) {
        this.fieldLayoutId = fieldLayoutId;
    }

    /**
     * Stores the entity in its scheme, replacing the scheme's entry for the same issue type.
     */
    public void store() {
        fieldLayoutScheme.storeEntity(this);
    }

    FieldLayoutSchemeEntity copy() {
        return new FieldLayoutSchemeEntity(fieldLayoutScheme, issueTypeId, fieldLayoutId);
    }
}
