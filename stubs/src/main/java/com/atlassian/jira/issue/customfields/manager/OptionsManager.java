// Stand-in for Jira's OptionsManager: keeps the options of select and radio custom fields in memory,
// by id. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields.manager;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class OptionsManager {

    private final Map<Long, Option> options = new LinkedHashMap<>();
    private long nextId = 10000;

    public OptionsManager() {
    }

    /**
     * Creates an option (id from 10000) with the value; its field config, parent option and sequence
     * are not kept (nothing reads them).
     */
    public synchronized Option createOption(FieldConfig fieldConfig, Long parentOptionId, Long sequence, String value) {
        Option option = new Option(nextId++, value);
        options.put(option.getOptionId(), option);
        return option;
    }

    /**
     * The option with the id, or null.
     */
    public synchronized Option findByOptionId(Long optionId) {
        return optionId == null ? null : options.get(optionId);
    }
}
