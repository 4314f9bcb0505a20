// Stand-in for Jira's EditableFieldLayout: a field layout whose name and items can be changed; the
// changes count once FieldLayoutManager stores the layout. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.layout.field;

public interface EditableFieldLayout extends FieldLayout {

    void setName(String name);

    void setDescription(String description);

    /**
     * Hides the field. Throws IllegalArgumentException for a field that is always shown (summary,
     * issue type) or not in this layout.
     */
    void hide(FieldLayoutItem fieldLayoutItem);

    /**
     * Shows the field. Throws IllegalArgumentException for a field not in this layout.
     */
    void show(FieldLayoutItem fieldLayoutItem);

    /**
     * Makes the field required. Throws IllegalArgumentException for a field not in this layout.
     */
    void makeRequired(FieldLayoutItem fieldLayoutItem);

    /**
     * Makes the field optional. Throws IllegalArgumentException for a field that is always
     * required (summary, issue type) or not in this layout.
     */
    void makeOptional(FieldLayoutItem fieldLayoutItem);
}
