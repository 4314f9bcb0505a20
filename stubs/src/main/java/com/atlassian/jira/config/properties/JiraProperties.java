// Stand-in for Jira's JiraProperties: named system properties kept in memory. Written from the plug-in's calls.
package com.atlassian.jira.config.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

@Named
public class JiraProperties {

    private final Map<String, String> properties = new ConcurrentHashMap<>();

    public JiraProperties() {
    }

    public void setProperty(String key, int value) {
        properties.put(key, Integer.toString(value));
    }

    /**
     * The value as an Integer, or null when it is unset or not a number.
     */
    public Integer getInteger(String key) {
        String value = properties.get(key);
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
