// Stand-in for Jira's NumberCFType: the number custom field type (Jira's float field and the
// plug-in's minutes picker). Values are Doubles. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;

public class NumberCFType extends AbstractCustomFieldType<Double, Double> {

    private final DoubleConverter doubleConverter;

    public NumberCFType(CustomFieldValuePersister customFieldValuePersister, DoubleConverter doubleConverter,
                        GenericConfigManager genericConfigManager) {
        super(genericConfigManager);
        this.doubleConverter = doubleConverter;
    }

    /**
     * "90" and "90.0" give 90.0.
     */
    @Override
    protected Double getValueFromString(String value) {
        return doubleConverter.getDouble(value);
    }
}
