// Stand-in for Jira's FieldScreenSchemeManager: keeps the field screen schemes in memory (ids from
// 10000). Written from the plug-in's calls.
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class FieldScreenSchemeManager {

    private final Map<Long, FieldScreenScheme> schemes = new LinkedHashMap<>();
    private long nextId = 10000;

    public FieldScreenSchemeManager() {
    }

    /**
     * Every stored scheme, in creation order.
     */
    public synchronized Collection<FieldScreenScheme> getFieldScreenSchemes() {
        return new ArrayList<>(schemes.values());
    }

    /**
     * The scheme with the id, or null.
     */
    public synchronized FieldScreenScheme getFieldScreenScheme(Long id) {
        return id == null ? null : schemes.get(id);
    }

    synchronized Long createFieldScreenScheme(FieldScreenScheme fieldScreenScheme) {
        Long id = nextId++;
        schemes.put(id, fieldScreenScheme);
        return id;
    }

    synchronized void updateFieldScreenScheme(FieldScreenScheme fieldScreenScheme) {
        schemes.put(fieldScreenScheme.getId(), fieldScreenScheme);
    }
}
