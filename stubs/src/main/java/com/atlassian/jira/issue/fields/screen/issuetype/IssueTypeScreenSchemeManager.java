// Stand-in for Jira's IssueTypeScreenSchemeManager: keeps the issue type screen schemes (ids from
// 10000) and the one each project is associated with in memory. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class IssueTypeScreenSchemeManager {

    private final Map<Long, IssueTypeScreenScheme> schemes = new LinkedHashMap<>();
    private final Map<Long, Long> schemeIdByProjectId = new HashMap<>();
    private long nextId = 10000;

    public IssueTypeScreenSchemeManager() {
    }

    /**
     * Every stored scheme, in creation order.
     */
    public synchronized Collection<IssueTypeScreenScheme> getIssueTypeScreenSchemes() {
        return new ArrayList<>(schemes.values());
    }

    /**
     * The scheme with the id, or null.
     */
    public synchronized IssueTypeScreenScheme getIssueTypeScreenScheme(Long id) {
        return id == null ? null : schemes.get(id);
    }

    /**
     * Associates the project with the stored scheme, in place of any earlier one.
     */
    public synchronized void addSchemeAssociation(Project project, IssueTypeScreenScheme issueTypeScreenScheme) {
        if (issueTypeScreenScheme.getId() == null || !schemes.containsKey(issueTypeScreenScheme.getId())) {
            throw new IllegalArgumentException("Issue type screen scheme '" + issueTypeScreenScheme.getName()
                    + "' has not been stored");
        }
        schemeIdByProjectId.put(project.getId(), issueTypeScreenScheme.getId());
    }

    synchronized Long createIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme) {
        Long id = nextId++;
        schemes.put(id, issueTypeScreenScheme);
        return id;
    }

    synchronized void updateIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme) {
        schemes.put(issueTypeScreenScheme.getId(), issueTypeScreenScheme);
    }
}
