// Stand-in for Jira's Option: one option of a select or radio custom field (its id and text).
// Created by OptionsManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields.option;

import java.util.Objects;

public class Option {

    private final Long optionId;
    private final String value;

    public Option(Long optionId, String value) {
        this.optionId = optionId;
        this.value = value;
    }

    public Long getOptionId() {
        return optionId;
    }

    public String getValue() {
        return value;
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
