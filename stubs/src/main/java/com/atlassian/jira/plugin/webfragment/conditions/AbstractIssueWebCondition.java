// Stand-in for Jira's AbstractIssueWebCondition: a condition on the issue found in the context parameters under
// "issue"; without an issue it does not display. Written from the plug-in's calls.
package com.atlassian.jira.plugin.webfragment.conditions;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;

public abstract class AbstractIssueWebCondition extends AbstractWebCondition {

    @Override
    public boolean shouldDisplay(ApplicationUser user, JiraHelper jiraHelper) {
        Object issue = jiraHelper.getContextParams().get("issue");
        return issue instanceof Issue && shouldDisplay(user, (Issue) issue, jiraHelper);
    }

    public abstract boolean shouldDisplay(ApplicationUser user, Issue issue, JiraHelper jiraHelper);
}
