// Stand-in for Jira's UserSearchService: the plug-in only hands it to its user picker field type, which
// calls nothing on it. Written from the plug-in's calls.
package com.atlassian.jira.bc.user.search;

import javax.inject.Named;

@Named
public class UserSearchService {

    public UserSearchService() {
    }
}
