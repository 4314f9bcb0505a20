// Stand-in for Jira's IssueSecuritySchemeManager: keeps the issue security schemes, their entities and which project
// uses which scheme in memory (see AbstractSchemeManager). Written from the plug-in's calls.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.scheme.AbstractSchemeManager;

import javax.inject.Named;

@Named
public class IssueSecuritySchemeManager extends AbstractSchemeManager {

    public IssueSecuritySchemeManager() {
        super("IssueSecurityScheme");
    }
}
