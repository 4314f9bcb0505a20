// Stand-in for Jira's ApplicationProperties: the application's settings kept in memory, with the defaults of a
// fresh instance for the keys the plug-in reads. Written from the plug-in's calls.
package com.atlassian.jira.config.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

@Named
public class ApplicationProperties {

    public static final String BASE_URL = "jira.baseurl";
    public static final String DATE_PICKER_ISO = "jira.date.time.picker.use.iso8061";
    public static final String HOURS_PER_DAY = "jira.timetracking.hours.per.day";

    private final Map<String, String> strings = new ConcurrentHashMap<>();
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final Map<String, Boolean> options = new ConcurrentHashMap<>();

    public ApplicationProperties() {
        defaults.put(BASE_URL, "http://127.0.0.1:2990");
        defaults.put(HOURS_PER_DAY, "8");
        options.put(DATE_PICKER_ISO, Boolean.FALSE);
    }

    /**
     * An unset option is false.
     */
    public boolean getOption(String key) {
        return Boolean.TRUE.equals(options.get(key));
    }

    /**
     * The value set, else the default, else null.
     */
    public String getDefaultBackedString(String key) {
        String value = strings.get(key);
        return value != null ? value : defaults.get(key);
    }

    /**
     * Host hook: sets a value (null removes it, so the default answers again).
     */
    public void setString(String key, String value) {
        if (value == null) {
            strings.remove(key);
        } else {
            strings.put(key, value);
        }
    }
}
