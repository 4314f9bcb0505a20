// Stand-in for Jira's UserHistoryManager: the plug-in only hands it to its user picker field type, which
// calls nothing on it. Written from the plug-in's calls.
package com.atlassian.jira.user;

import javax.inject.Named;

@Named
public class UserHistoryManager {

    public UserHistoryManager() {
    }
}
