// Stand-in for Jira's FieldLayoutScheme (field configuration scheme): maps issue types to field
// layouts; projects are associated with it through FieldLayoutManager. Written from the plug-in's
// calls.
package com.atlassian.jira.issue.fields.layout.field;

import java.util.LinkedHashMap;
import java.util.Map;

public class FieldLayoutScheme implements FieldConfigurationScheme {

    private final Long id;
    private final String name;
    private final String description;
    private final Map<String, FieldLayoutSchemeEntity> entities = new LinkedHashMap<>();

    public FieldLayoutScheme(Long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * A copy of the stored entry for the issue type (null: the default entry), or null; a change
     * to it counts once it is stored.
     */
    public synchronized FieldLayoutSchemeEntity getEntity(String issueTypeId) {
        FieldLayoutSchemeEntity entity = entities.get(issueTypeId);
        return entity == null ? null : entity.copy();
    }

    @Override
    public synchronized Long getFieldLayoutId(String issueTypeId) {
        FieldLayoutSchemeEntity entity = entities.get(issueTypeId);
        if (entity == null) {
            entity = entities.get(null);
        }
        return entity == null ? null : entity.getFieldLayoutId();
    }

    synchronized void storeEntity(FieldLayoutSchemeEntity entity) {
        entities.put(entity.getIssueTypeId(), entity.copy());
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
