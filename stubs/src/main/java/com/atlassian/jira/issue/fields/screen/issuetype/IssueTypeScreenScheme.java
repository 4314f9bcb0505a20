// Stand-in for Jira's IssueTypeScreenScheme: maps issue types to field screen schemes; projects are
// associated with it through IssueTypeScreenSchemeManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen.issuetype;

public interface IssueTypeScreenScheme {

    /**
     * The id given when the scheme was first stored; null before.
     */
    Long getId();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    /**
     * Stores the scheme with IssueTypeScreenSchemeManager: a new scheme gets the next id.
     */
    void store();

    /**
     * Adds the entity, in place of the entity for the same issue type.
     */
    void addEntity(IssueTypeScreenSchemeEntity issueTypeScreenSchemeEntity);
}
