// Stand-in for Jira's IssueTypeManager: keeps the issue types in memory (ids "10000", "10001", ...). Written from the plug-in's calls.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class IssueTypeManager {
    private final Map<String, IssueType> issueTypes = new LinkedHashMap<>();
    private long nextId = 10000L;

    public IssueTypeManager() {
    }

    /** The avatar is not kept (nothing reads it). */
    public synchronized IssueType createIssueType(String name, String description, Long avatarId) {
        IssueType issueType = new IssueType(String.valueOf(nextId++), name, description);
        issueTypes.put(issueType.getId(), issueType);
        return issueType;
    }

    /** The issue type with this id, or null. */
    public synchronized IssueType getIssueType(String id) {
        return id == null ? null : issueTypes.get(id);
    }

    public synchronized Collection<IssueType> getIssueTypes() {
        return new ArrayList<>(issueTypes.values());
    }
}
