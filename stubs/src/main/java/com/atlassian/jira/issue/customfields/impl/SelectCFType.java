// Stand-in for Jira's select list and radio button custom field types. Values are Options, given as
// option ids. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Option;

public class SelectCFType extends AbstractCustomFieldType<Option, Option> {

    private final OptionsManager optionsManager;

    public SelectCFType(OptionsManager optionsManager, GenericConfigManager genericConfigManager) {
        super(genericConfigManager);
        this.optionsManager = optionsManager;
    }

    /**
     * An option id ("10000") gives that option; anything else throws IllegalArgumentException.
     */
    @Override
    protected Option getValueFromString(String value) {
        Option option;
        try {
            option = optionsManager.findByOptionId(Long.valueOf(value.trim()));
        } catch (NumberFormatException e) {
            option = null;
        }
        if (option == null) {
            throw new IllegalArgumentException("'" + value + "' is not a valid option id");
        }
        return option;
    }
}
