// Stand-in for Jira's UserFilterManager: keeps the user filter of each user picker field configuration in
// memory. Written from the plug-in's calls.
package com.atlassian.jira.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

import com.atlassian.jira.issue.fields.config.FieldConfig;

@Named
public class UserFilterManager {

    private final Map<FieldConfig, UserFilter> filters = new ConcurrentHashMap<>();

    public UserFilterManager() {
    }

    public void updateFilter(FieldConfig fieldConfig, UserFilter filter) {
        filters.put(fieldConfig, filter);
    }
}
