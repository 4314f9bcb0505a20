// Stand-in for Jira's UserFilter: the users a user picker field offers, limited to groups and project
// roles when enabled. Written from the plug-in's calls.
package com.atlassian.jira.user;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class UserFilter {

    private final boolean enabled;
    private final Set<Long> roleIds;
    private final Set<String> groups;

    public UserFilter(boolean enabled, Collection<Long> roleIds, Collection<String> groups) {
        this.enabled = enabled;
        this.roleIds = roleIds == null ? Collections.emptySet() : new LinkedHashSet<>(roleIds);
        this.groups = groups == null ? Collections.emptySet() : new LinkedHashSet<>(groups);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<Long> getRoleIds() {
        return Collections.unmodifiableSet(roleIds);
    }

    public Set<String> getGroups() {
        return Collections.unmodifiableSet(groups);
    }
}
