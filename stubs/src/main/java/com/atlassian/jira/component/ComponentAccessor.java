// Stand-in for Jira's ComponentAccessor: static lookup of host components through a locator the host installs
// with initialise(...). Written from the plug-in's calls.
package com.atlassian.jira.component;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.function.Function;

public final class ComponentAccessor {

    private static volatile Function<Class<?>, Object> locator;

    private ComponentAccessor() {
    }

    /**
     * Host hook: installs the function that finds a component by its type (null uninstalls it).
     */
    public static void initialise(Function<Class<?>, Object> componentLocator) {
        locator = componentLocator;
    }

    public static <T> T getComponent(Class<T> type) {
        Function<Class<?>, Object> current = locator;
        if (current == null) {
            throw new IllegalStateException("ComponentAccessor has not been initialised");
        }
        return type.cast(current.apply(type));
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext() {
        return getComponent(JiraAuthenticationContext.class);
    }

    public static IssueTypeSchemeManager getIssueTypeSchemeManager() {
        return getComponent(IssueTypeSchemeManager.class);
    }

    public static ConstantsManager getConstantsManager() {
        return getComponent(ConstantsManager.class);
    }
}
