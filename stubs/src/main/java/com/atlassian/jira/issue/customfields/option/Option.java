// Stand-in for Jira's Option: one option of a select or radio custom field, in one field config.
// Created by OptionsManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields.option;

import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.Objects;

public class Option {

    private final Long optionId;
    private final Long parentOptionId;
    private final Long sequence;
    private final String value;
    private final FieldConfig relatedFieldConfig;

    public Option(Long optionId, Long parentOptionId, Long sequence, String value, FieldConfig relatedFieldConfig) {
        this.optionId = optionId;
        this.parentOptionId = parentOptionId;
        this.sequence = sequence;
        this.value = value;
        this.relatedFieldConfig = relatedFieldConfig;
    }

    public Long getOptionId() {
        return optionId;
    }

    public Long getParentOptionId() {
        return parentOptionId;
    }

    public Long getSequence() {
        return sequence;
    }

    public String getValue() {
        return value;
    }

    public FieldConfig getRelatedFieldConfig() {
        return relatedFieldConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Option)) {
            return false;
        }
        return Objects.equals(optionId, ((Option) o).optionId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(optionId);
    }

    /**
     * The option's text, as a view shows it.
     */
    @Override
    public String toString() {
        return value;
    }
}
