// Stand-in for Jira's CustomField: a custom field ("customfield_N") with its type, searcher and
// configuration schemes. Its values live on the issues (MutableIssue keeps them keyed by the field).
// Created by CustomFieldManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.List;

public class CustomField extends ConfigurableField {

    public static final String ID_PREFIX = "customfield_";

    private final Long idAsLong;
    private final String description;
    private final CustomFieldType<?, ?> customFieldType;
    private final CustomFieldSearcher customFieldSearcher;
    private final FieldConfigSchemeManager fieldConfigSchemeManager;

    public CustomField(Long idAsLong, String name, String description, CustomFieldType<?, ?> customFieldType,
                       CustomFieldSearcher customFieldSearcher, FieldConfigSchemeManager fieldConfigSchemeManager) {
        super(ID_PREFIX + idAsLong, name);
        this.idAsLong = idAsLong;
        this.description = description;
        this.customFieldType = customFieldType;
        this.customFieldSearcher = customFieldSearcher;
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
    }

    public Long getIdAsLong() {
        return idAsLong;
    }

    public String getFieldName() {
        return getName();
    }

    public String getDescription() {
        return description;
    }

    /**
     * Raw type on purpose: the plug-in calls {@code setDefaultValue(FieldConfig, Option)} on it.
     */
    @SuppressWarnings("rawtypes")
    public CustomFieldType getCustomFieldType() {
        return customFieldType;
    }

    public CustomFieldSearcher getCustomFieldSearcher() {
        return customFieldSearcher;
    }

    /**
     * The field's configuration schemes, in creation order.
     */
    public List<FieldConfigScheme> getConfigurationSchemes() {
        return fieldConfigSchemeManager.getConfigSchemesForField(getId());
    }

    /**
     * The value the issue holds for this field, or null.
     */
    public Object getValue(Issue issue) {
        return issue.getCustomFieldValue(this);
    }

    /**
     * Persists the new value of the modified value for this field, without an issue event: on the
     * issue object passed in (when it is a MutableIssue) and on the issue kept by IssueManager (when
     * the issue has been created already). The layout item and the change holder are not needed
     * for that.
     */
    public void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue,
                            DefaultIssueChangeHolder issueChangeHolder) {
        Object newValue = modifiedValue.getNewValue();
        if (issue instanceof MutableIssue) {
            ((MutableIssue) issue).setCustomFieldValue(this, newValue);
        }
        if (issue.getId() == null) {
            return;
        }
        IssueManager issueManager = ComponentAccessor.getComponent(IssueManager.class);
        MutableIssue storedIssue = issueManager.getIssueObject(issue.getId());
        if (storedIssue == null) {
            return;
        }
        storedIssue.setCustomFieldValue(this, newValue);
        issueManager.updateIssue(ComponentAccessor.getComponent(JiraAuthenticationContext.class).getLoggedInUser(),
                storedIssue, EventDispatchOption.DO_NOT_DISPATCH, false);
    }
}
