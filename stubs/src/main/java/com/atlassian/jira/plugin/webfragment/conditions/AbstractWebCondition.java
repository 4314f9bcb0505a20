// Stand-in for Jira's AbstractWebCondition: a web fragment condition; the host calls init with the module's
// params, then shouldDisplay for the user and request. Written from the plug-in's calls.
package com.atlassian.jira.plugin.webfragment.conditions;

import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;

import java.util.Map;

public abstract class AbstractWebCondition {

    /**
     * Takes the module's params; this base needs none of them.
     */
    public void init(Map<String, String> params) throws PluginParseException {
    }

    public abstract boolean shouldDisplay(ApplicationUser user, JiraHelper jiraHelper);
}
