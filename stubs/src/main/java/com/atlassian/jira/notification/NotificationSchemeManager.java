// Stand-in for Jira's NotificationSchemeManager: keeps notification schemes (entries: type = notification type,
// parameter, entity type id = event type id) and their project associations. Written from the plug-in's calls.
package com.atlassian.jira.notification;

import com.atlassian.jira.scheme.AbstractSchemeManager;

import javax.inject.Named;

@Named
public class NotificationSchemeManager extends AbstractSchemeManager {

    public NotificationSchemeManager() {
        super("NotificationScheme");
    }
}
