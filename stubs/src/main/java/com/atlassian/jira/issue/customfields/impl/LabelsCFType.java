// Stand-in for Jira's labels custom field type. Values are sets of Labels. Written from the plug-in's
// calls.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.label.Label;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class LabelsCFType extends AbstractCustomFieldType<Set<Label>, Label> {

    public LabelsCFType(GenericConfigManager genericConfigManager) {
        super(genericConfigManager);
    }

    /**
     * Every word (split at white space) of every string is one label, without duplicates, in the
     * given order. No words give null.
     */
    @Override
    public Set<Label> getValueFromStrings(Collection<String> values) {
        Set<Label> labels = new LinkedHashSet<>();
        Set<String> texts = new LinkedHashSet<>();
        for (String value : nonBlank(values)) {
            Collections.addAll(texts, value.trim().split("\\s+"));
        }
        for (String text : texts) {
            labels.add(new Label(null, null, text));
        }
        return labels.isEmpty() ? null : labels;
    }

    @Override
    protected Set<Label> getValueFromString(String value) {
        return getValueFromStrings(Collections.singletonList(value));
    }
}
