// Stand-in for Jira's StatusManager: keeps the statuses in memory (ids "10000", "10001", ...). Written from the plug-in's calls.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class StatusManager {
    private final Map<String, Status> statuses = new LinkedHashMap<>();
    private long nextId = 10000L;

    public StatusManager() {
    }

    /** The icon and the category are not kept (nothing reads them). */
    public synchronized Status createStatus(String name, String description, String iconUrl, StatusCategory statusCategory) {
        Status status = new Status(String.valueOf(nextId++), name, description);
        statuses.put(status.getId(), status);
        return status;
    }

    /** The status with this id, or null. */
    public synchronized Status getStatus(String id) {
        return id == null ? null : statuses.get(id);
    }

    public synchronized Collection<Status> getStatuses() {
        return new ArrayList<>(statuses.values());
    }
}
