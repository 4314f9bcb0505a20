// Stand-in for Jira's IssueSecurityLevelManager: keeps the security levels of the issue security schemes in memory
// (ids from 10000). Written from the plug-in's calls.
package com.atlassian.jira.issue.security;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Named;

@Named
public class IssueSecurityLevelManager {
    private final Map<Long, IssueSecurityLevel> levels = new LinkedHashMap<>();
    private long nextId = 10000L;

    public IssueSecurityLevelManager() {
    }

    public synchronized IssueSecurityLevel createIssueSecurityLevel(Long schemeId, String name, String description) {
        IssueSecurityLevel level = new IssueSecurityLevel(nextId++, name, description, schemeId);
        levels.put(level.getId(), level);
        return level;
    }

    /** The levels of the scheme, in creation order. */
    public synchronized List<IssueSecurityLevel> getIssueSecurityLevels(Long schemeId) {
        return levels.values().stream()
                .filter(level -> Objects.equals(level.getSchemeId(), schemeId))
                .collect(Collectors.toList());
    }

    /** The scheme's level with this name, or null. */
    public synchronized IssueSecurityLevel getSecurityLevelByNameAndSchema(String name, Long schemeId) {
        return getIssueSecurityLevels(schemeId).stream()
                .filter(level -> Objects.equals(level.getName(), name))
                .findFirst()
                .orElse(null);
    }

    /** Nothing is cached per user here, so there is nothing to clear. */
    public void clearUsersLevels() {
    }
}
