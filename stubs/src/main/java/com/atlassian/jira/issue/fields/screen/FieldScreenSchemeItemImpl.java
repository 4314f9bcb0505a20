// Stand-in for Jira's FieldScreenSchemeItemImpl: an item held in memory; it is stored with the field
// screen scheme it is added to. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

public class FieldScreenSchemeItemImpl implements FieldScreenSchemeItem {

    private ScreenableIssueOperation issueOperation;
    private FieldScreen fieldScreen;

    /**
     * The managers are taken as the plug-in passes them; the item keeps its data itself.
     */
    public FieldScreenSchemeItemImpl(FieldScreenSchemeManager fieldScreenSchemeManager,
                                     FieldScreenManager fieldScreenManager) {
    }

    @Override
    public ScreenableIssueOperation getIssueOperation() {
        return issueOperation;
    }

    @Override
    public void setIssueOperation(ScreenableIssueOperation issueOperation) {
        this.issueOperation = issueOperation;
    }

    @Override
    public FieldScreen getFieldScreen() {
        return fieldScreen;
    }

    @Override
    public void setFieldScreen(FieldScreen fieldScreen) {
        this.fieldScreen = fieldScreen;
    }

    @Override
    public String toString() {
        return issueOperation + " -> " + fieldScreen;
    }
}
