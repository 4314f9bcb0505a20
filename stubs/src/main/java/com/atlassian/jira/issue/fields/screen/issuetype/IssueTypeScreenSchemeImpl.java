// Stand-in for Jira's IssueTypeScreenSchemeImpl: an issue type screen scheme held in memory and stored
// with IssueTypeScreenSchemeManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen.issuetype;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class IssueTypeScreenSchemeImpl implements IssueTypeScreenScheme {

    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final Map<String, IssueTypeScreenSchemeEntity> entities = new LinkedHashMap<>();
    private Long id;
    private String name;
    private String description;

    /**
     * The plug-in passes null for the entity row; a new scheme has none.
     */
    public IssueTypeScreenSchemeImpl(IssueTypeScreenSchemeManager issueTypeScreenSchemeManager,
                                     GenericValue genericValue) {
        // The entity row is ignored, so id, name and description stay null even when a row is
        // passed, unlike Jira, which reads them from the row.
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void store() {
        if (id == null) {
            id = issueTypeScreenSchemeManager.createIssueTypeScreenScheme(this);
        } else {
            issueTypeScreenSchemeManager.updateIssueTypeScreenScheme(this);
        }
    }

    @Override
    public synchronized void addEntity(IssueTypeScreenSchemeEntity issueTypeScreenSchemeEntity) {
        entities.put(issueTypeScreenSchemeEntity.getIssueTypeId(), issueTypeScreenSchemeEntity);
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
