// Stand-in for Jira's FieldScreenScheme: maps issue operations to screens. Written from the plug-in's
// calls.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

public interface FieldScreenScheme {

    /**
     * The id given when the scheme was first stored; null before.
     */
    Long getId();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    /**
     * Stores the scheme with FieldScreenSchemeManager: a new scheme gets the next id.
     */
    void store();

    /**
     * Adds the item, in place of an item for the same operation.
     */
    void addFieldScreenSchemeItem(FieldScreenSchemeItem fieldScreenSchemeItem);

    /**
     * The screen of the operation's item, else of the default item (null operation), else null.
     */
    FieldScreen getFieldScreen(ScreenableIssueOperation issueOperation);
}
