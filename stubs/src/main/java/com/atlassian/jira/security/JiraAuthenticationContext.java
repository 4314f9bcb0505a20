// Stand-in for Jira's JiraAuthenticationContext: the logged-in user of the current thread and the I18nHelper.
// Written from the plug-in's calls.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import javax.inject.Named;

@Named
public class JiraAuthenticationContext {

    private final ThreadLocal<ApplicationUser> loggedInUser = new ThreadLocal<>();
    private final I18nHelper i18nHelper;

    public JiraAuthenticationContext(I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    public ApplicationUser getLoggedInUser() {
        return loggedInUser.get();
    }

    public boolean isLoggedInUser() {
        return loggedInUser.get() != null;
    }

    /**
     * Host hook: sets the user of the current thread (null for anonymous).
     */
    public void setLoggedInUser(ApplicationUser user) {
        if (user == null) {
            loggedInUser.remove();
        } else {
            loggedInUser.set(user);
        }
    }

    public I18nHelper getI18nHelper() {
        return i18nHelper;
    }
}
