// Stand-in for Jira's FieldScreenFactory: makes new issue type screen scheme entities. Written from
// the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;

import javax.inject.Named;

@Named
public class FieldScreenFactory {

    public FieldScreenFactory() {
    }

    public IssueTypeScreenSchemeEntity createIssueTypeScreenSchemeEntity() {
        return new IssueTypeScreenSchemeEntity();
    }
}
