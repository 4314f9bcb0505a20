// Stand-in for Jira's CommentsFieldSearchConstants: the comment field's id. Written from the plug-in's calls.
package com.atlassian.jira.issue.search.constants;

import com.atlassian.jira.issue.IssueFieldConstants;

public class CommentsFieldSearchConstants {
    public String getFieldId() {
        return IssueFieldConstants.COMMENT;
    }
}
