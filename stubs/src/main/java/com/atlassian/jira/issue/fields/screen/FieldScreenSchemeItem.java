// Stand-in for Jira's FieldScreenSchemeItem: maps one issue operation (null: every operation without
// an item of its own) to a screen inside a field screen scheme. Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

public interface FieldScreenSchemeItem {

    ScreenableIssueOperation getIssueOperation();

    void setIssueOperation(ScreenableIssueOperation issueOperation);

    FieldScreen getFieldScreen();

    void setFieldScreen(FieldScreen fieldScreen);
}
