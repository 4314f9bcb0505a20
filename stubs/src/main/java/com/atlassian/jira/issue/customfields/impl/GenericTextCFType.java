// Stand-in for Jira's GenericTextCFType: the text custom field type (Jira's text area and the
// plug-in's own text field type extend it). Values are Strings. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;
import com.atlassian.jira.security.JiraAuthenticationContext;

public class GenericTextCFType extends AbstractCustomFieldType<String, String> {

    public GenericTextCFType(CustomFieldValuePersister customFieldValuePersister,
                             GenericConfigManager genericConfigManager,
                             TextFieldCharacterLengthValidator textFieldCharacterLengthValidator,
                             JiraAuthenticationContext jiraAuthenticationContext) {
        super(genericConfigManager);
    }

    /**
     * The text as given.
     */
    @Override
    protected String getValueFromString(String value) {
        return value;
    }
}
