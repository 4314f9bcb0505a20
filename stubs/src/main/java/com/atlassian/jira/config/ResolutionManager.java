// Stand-in for Jira's ResolutionManager: keeps the resolutions in memory (ids "10000", "10001", ...). Written from the plug-in's calls.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.resolution.Resolution;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class ResolutionManager {
    private final Map<String, Resolution> resolutions = new LinkedHashMap<>();
    private long nextId = 10000L;

    public ResolutionManager() {
    }

    public synchronized Resolution createResolution(String name, String description) {
        Resolution resolution = new Resolution(String.valueOf(nextId++), name, description);
        resolutions.put(resolution.getId(), resolution);
        return resolution;
    }

    /** The resolution with this id, or null. */
    public synchronized Resolution getResolution(String id) {
        return id == null ? null : resolutions.get(id);
    }

    /** The resolution with this name (any letter case), or null. */
    public synchronized Resolution getResolutionByName(String name) {
        return resolutions.values().stream()
                .filter(resolution -> resolution.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }
}
