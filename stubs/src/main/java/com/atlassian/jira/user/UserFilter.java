// Stand-in for Jira's UserFilter: the filter (enabled, project roles, groups) the plug-in sets on a user picker
// field's configuration; nothing reads it back, so it keeps none of its values. Written from the plug-in's calls.
package com.atlassian.jira.user;

import java.util.Collection;

public class UserFilter {

    public UserFilter(boolean enabled, Collection<Long> roleIds, Collection<String> groups) {
    }
}
