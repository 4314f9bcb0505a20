// Stand-in for SAL's ComponentLocator: static lookup of a host component, through Jira's ComponentAccessor. Written from the plug-in's calls.
package com.atlassian.sal.api.component;

import com.atlassian.jira.component.ComponentAccessor;

public final class ComponentLocator {

    private ComponentLocator() {
    }

    public static <T> T getComponent(Class<T> type) {
        return ComponentAccessor.getComponent(type);
    }
}
