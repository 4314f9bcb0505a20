// Stand-in for Jira's ReindexMessageManager: keeps the last "re-index needed" message pushed. Written from the plug-in's calls.
package com.atlassian.jira.config;

import com.atlassian.jira.user.ApplicationUser;

import javax.inject.Named;

@Named
public class ReindexMessageManager {
    private String lastMessageKey;

    public ReindexMessageManager() {
    }

    /** Records that the user's change (the i18n key names it) needs a re-index. */
    public synchronized void pushMessage(ApplicationUser user, String i18nTask) {
        this.lastMessageKey = i18nTask;
    }

    /** The i18n key of the last message pushed, or null. */
    public synchronized String getMessageKey() {
        return lastMessageKey;
    }
}
