// Stand-in for Jira's AbstractJiraContextProvider: gives the velocity context of a web fragment for the user and
// request. Written from the plug-in's calls.
package com.atlassian.jira.plugin.webfragment.contextproviders;

import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

public abstract class AbstractJiraContextProvider {

    public abstract Map getContextMap(ApplicationUser user, JiraHelper jiraHelper);
}
