// Stand-in for Jira's GenericConfigManager: keeps configuration objects in memory by data type and
// key (custom field types keep their default values here, keyed by field config id). Written from the
// plug-in's calls.
package com.atlassian.jira.issue.customfields.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

@Named
public class GenericConfigManager {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public GenericConfigManager() {
    }

    /**
     * Stores the object under the data type and key; null removes it.
     */
    public void update(String dataType, String key, Object object) {
        if (object == null) {
            values.remove(toKey(dataType, key));
        } else {
            values.put(toKey(dataType, key), object);
        }
    }

    private static String toKey(String dataType, String key) {
        return dataType + "\u0000" + key;
    }
}
