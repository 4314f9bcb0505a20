// Stand-in for Jira's IssueType: an issue type kept by IssueTypeManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.issue.IssueConstant;

public class IssueType extends IssueConstant {

    public IssueType(String id, String name, String description) {
        super(id, name, description);
    }

    /** No translations are kept: the name itself. */
    public String getNameTranslation() {
        return getName();
    }
}
