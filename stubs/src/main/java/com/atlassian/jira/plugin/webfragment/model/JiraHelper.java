// Stand-in for Jira's JiraHelper: the request a web fragment is rendered for and its context parameters (e.g.
// "issue"). Written from the plug-in's calls.
package com.atlassian.jira.plugin.webfragment.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JiraHelper {

    private final HttpServletRequest request;
    private final Map<String, Object> contextParams;

    public JiraHelper(HttpServletRequest request, Map<String, Object> contextParams) {
        this.request = request;
        this.contextParams = contextParams == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(contextParams));
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public Map<String, Object> getContextParams() {
        return contextParams;
    }
}
