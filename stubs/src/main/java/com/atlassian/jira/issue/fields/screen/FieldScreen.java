// Stand-in for Jira's FieldScreen: a screen with named tabs of fields. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

public interface FieldScreen {

    /**
     * The id given when the screen was first stored; null before.
     */
    Long getId();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    /**
     * Stores the screen with FieldScreenManager: a new screen gets the next id.
     */
    void store();

    /**
     * Adds a tab after the existing ones.
     */
    FieldScreenTab addTab(String name);

    /**
     * The tab at the position (0 = first); throws IndexOutOfBoundsException when there is none.
     */
    FieldScreenTab getTab(int position);
}
