// Stand-in for Jira's OptionSetManager: keeps the ordered option ids (here issue type ids) of each field
// config in memory; IssueTypeSchemeManager keeps its schemes' issue types here. Written from the
// plug-in's calls.
package com.atlassian.jira.issue.fields.option;

import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Named;

@Named
public class OptionSetManager {

    private final Map<FieldConfig, List<String>> optionIdsByConfig = new HashMap<>();

    /**
     * The config's option ids in their order; empty when none were set.
     */
    public synchronized OptionSet getOptionsForConfig(FieldConfig config) {
        List<String> ids = new ArrayList<>(optionIdsByConfig.getOrDefault(config, new ArrayList<>()));
        return () -> ids;
    }

    /**
     * Replaces the config's option ids; null ids are left out.
     */
    public synchronized void updateOptionSet(FieldConfig config, Collection<String> optionIds) {
        optionIdsByConfig.put(config, optionIds == null ? new ArrayList<>()
                : optionIds.stream().filter(Objects::nonNull).collect(Collectors.toList()));
    }

    /**
     * Takes the option id out of every config.
     */
    public synchronized void removeOptionFromAll(String optionId) {
        optionIdsByConfig.values().forEach(ids -> ids.removeIf(optionId::equals));
    }
}
