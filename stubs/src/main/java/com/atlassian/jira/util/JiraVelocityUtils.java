// Stand-in for Jira's JiraVelocityUtils: the default parameters of a velocity template. Written from the plug-in's calls.
package com.atlassian.jira.util;

import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.HashMap;
import java.util.Map;

public final class JiraVelocityUtils {

    private JiraVelocityUtils() {
    }

    /**
     * A new mutable map with "i18n" (the I18nHelper), "authcontext" (the context) and "loggedInUser".
     */
    public static Map<String, Object> getDefaultVelocityParams(JiraAuthenticationContext authenticationContext) {
        Map<String, Object> params = new HashMap<>();
        params.put("i18n", authenticationContext.getI18nHelper());
        params.put("authcontext", authenticationContext);
        params.put("loggedInUser", authenticationContext.getLoggedInUser());
        return params;
    }
}
