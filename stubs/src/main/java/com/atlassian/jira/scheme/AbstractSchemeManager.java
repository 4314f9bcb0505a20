// Stand-in for Jira's AbstractSchemeManager: keeps the schemes of one kind in memory (fields as a GenericValue
// record, entries, ids from 10000) and which project uses which scheme (one per project). Written from the
// plug-in's calls.
package com.atlassian.jira.scheme;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public abstract class AbstractSchemeManager {

    private final String schemeType;
    private final Map<Long, Map<String, Object>> schemeFields = new LinkedHashMap<>();
    private final Map<Long, List<SchemeEntity>> schemeEntities = new HashMap<>();
    private final Map<Long, Long> projectSchemes = new HashMap<>();
    private long nextSchemeId = 10000;
    private long nextEntityId = 10000;

    protected AbstractSchemeManager(String schemeType) {
        this.schemeType = schemeType;
    }

    public synchronized Scheme createSchemeObject(String name, String description) {
        Long id = nextSchemeId++;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", id);
        fields.put("name", name);
        fields.put("description", description);
        schemeFields.put(id, fields);
        schemeEntities.put(id, new ArrayList<>());
        return getSchemeObject(id);
    }

    /**
     * Stores a new scheme with the name, description and entries of the given one; the given id is not
     * used, the stored scheme gets its own.
     */
    public synchronized Scheme createSchemeAndEntities(Scheme scheme) {
        Long id = createSchemeObject(scheme.getName(), scheme.getDescription()).getId();
        for (SchemeEntity entity : scheme.getEntities()) {
            addEntity(id, entity);
        }
        return getSchemeObject(id);
    }

    /**
     * The scheme with exactly this name, or null.
     */
    public synchronized Scheme getSchemeObject(String name) {
        for (Map<String, Object> fields : schemeFields.values()) {
            if (Objects.equals(fields.get("name"), name)) {
                return toScheme(fields);
            }
        }
        return null;
    }

    public synchronized Scheme getSchemeObject(Long id) {
        Map<String, Object> fields = id == null ? null : schemeFields.get(id);
        return fields == null ? null : toScheme(fields);
    }

    /**
     * The project now uses this scheme instead of the one it used before.
     */
    public synchronized void addSchemeToProject(Project project, Scheme scheme) {
        if (scheme == null || !schemeFields.containsKey(scheme.getId())) {
            throw new IllegalArgumentException("No such " + schemeType + ": " + scheme);
        }
        projectSchemes.put(project.getId(), scheme.getId());
    }

    public synchronized void removeSchemesFromProject(Project project) {
        projectSchemes.remove(project.getId());
    }

    /**
     * The scheme the project uses, or null.
     */
    public synchronized Scheme getSchemeFor(Project project) {
        return project == null ? null : getSchemeObject(projectSchemes.get(project.getId()));
    }

    /**
     * The id of the scheme the project uses, or null.
     */
    public synchronized Long getSchemeIdFor(Project project) {
        return project == null ? null : projectSchemes.get(project.getId());
    }

    /**
     * The scheme's fields ("id", "name", "description" and any set later) as a copy; store() on it or
     * updateScheme(...) writes them back. Null when there is no such scheme.
     */
    public synchronized GenericValue getScheme(Long id) throws GenericEntityException {
        Map<String, Object> fields = id == null ? null : schemeFields.get(id);
        return fields == null ? null : new GenericValue(schemeType, fields, this::updateScheme);
    }

    public synchronized void updateScheme(GenericValue scheme) throws GenericEntityException {
        Long id = scheme.getLong("id");
        Map<String, Object> fields = id == null ? null : schemeFields.get(id);
        if (fields == null) {
            throw new GenericEntityException("No such " + schemeType + ": " + id);
        }
        fields.putAll(scheme);
        fields.put("id", id);
    }

    /**
     * Adds the entry to the scheme; the entry as stored, with its id, is returned as a GenericValue with
     * the fields "id", "scheme", "type", "parameter" and "entityTypeId".
     */
    public synchronized GenericValue createSchemeEntity(GenericValue scheme, SchemeEntity entity)
            throws GenericEntityException {
        Long schemeId = scheme == null ? null : scheme.getLong("id");
        if (schemeId == null || !schemeFields.containsKey(schemeId)) {
            throw new GenericEntityException("No such " + schemeType + ": " + schemeId);
        }
        SchemeEntity stored = addEntity(schemeId, entity);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", stored.getId());
        fields.put("scheme", schemeId);
        fields.put("type", stored.getType());
        fields.put("parameter", stored.getParameter());
        fields.put("entityTypeId", stored.getEntityTypeId());
        return new GenericValue("SchemeEntity", fields, null);
    }

    /**
     * Removes the scheme's entries that match, returning how many were removed.
     */
    protected synchronized int removeEntities(Long schemeId, Predicate<SchemeEntity> match) {
        List<SchemeEntity> entities = schemeEntities.get(schemeId);
        if (entities == null) {
            return 0;
        }
        int before = entities.size();
        entities.removeIf(match);
        return before - entities.size();
    }

    private SchemeEntity addEntity(Long schemeId, SchemeEntity entity) {
        SchemeEntity stored = new SchemeEntity(nextEntityId++, entity.getType(), entity.getParameter(),
                entity.getEntityTypeId());
        schemeEntities.get(schemeId).add(stored);
        return stored;
    }

    private Scheme toScheme(Map<String, Object> fields) {
        Long id = (Long) fields.get("id");
        return new Scheme(id, schemeType, (String) fields.get("name"), (String) fields.get("description"),
                schemeEntities.get(id));
    }
}
