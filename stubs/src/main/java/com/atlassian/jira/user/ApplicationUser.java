// Stand-in for Jira's ApplicationUser: a user of the host as read from APP_USER and CWD_USER (id, key,
// name, display name). Equal when the ids are. Written from the plug-in's calls.
package com.atlassian.jira.user;

import java.util.Objects;

import com.atlassian.jira.entity.WithId;

public class ApplicationUser implements WithId {

    private final Long id;
    private final String key;
    private final String name;
    private final String displayName;

    public ApplicationUser(Long id, String key, String name, String displayName) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.displayName = displayName;
    }

    /** The APP_USER id, the one the plug-in stores. */
    @Override
    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationUser && Objects.equals(((ApplicationUser) o).id, id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name + "(" + key + ")";
    }
}
