// Stand-in for Jira's FieldScreenManager: keeps the screens in memory (ids from 10000). Written from
// the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class FieldScreenManager {

    private final Map<Long, FieldScreen> screens = new LinkedHashMap<>();
    private long nextId = 10000;

    public FieldScreenManager() {
    }

    /**
     * Every stored screen, in creation order.
     */
    public synchronized Collection<FieldScreen> getFieldScreens() {
        return new ArrayList<>(screens.values());
    }

    /**
     * Stores a screen that has an id, in place of the stored one.
     */
    public synchronized void updateFieldScreen(FieldScreen fieldScreen) {
        if (fieldScreen.getId() == null) {
            throw new IllegalArgumentException("Screen '" + fieldScreen.getName() + "' has not been stored yet");
        }
        screens.put(fieldScreen.getId(), fieldScreen);
    }

    /**
     * Stores a new screen and returns its id.
     */
    synchronized Long createFieldScreen(FieldScreen fieldScreen) {
        Long id = nextId++;
        screens.put(id, fieldScreen);
        return id;
    }
}
