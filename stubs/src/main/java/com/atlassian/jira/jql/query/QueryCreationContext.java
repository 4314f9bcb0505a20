// Stand-in for Jira's QueryCreationContext: who a JQL function resolves its values for. Written from the plug-in's calls.
package com.atlassian.jira.jql.query;

import com.atlassian.jira.user.ApplicationUser;

public class QueryCreationContext {
    private final ApplicationUser applicationUser;

    public QueryCreationContext(ApplicationUser applicationUser) {
        this.applicationUser = applicationUser;
    }

    public ApplicationUser getApplicationUser() {
        return applicationUser;
    }
}
