// Stand-in for Jira's SchemeEntity: one entry of a scheme: its type, parameter and the id of what it applies to
// (an event, a security level, a permission...). Written from the plug-in's calls.
package com.atlassian.jira.scheme;

public class SchemeEntity {

    private final Long id;
    private final String type;
    private final String parameter;
    private final Object entityTypeId;

    public SchemeEntity(String type, String parameter, Object entityTypeId) {
        this(null, type, parameter, entityTypeId);
    }

    public SchemeEntity(Long id, String type, String parameter, Object entityTypeId) {
        this.id = id;
        this.type = type;
        this.parameter = parameter;
        this.entityTypeId = entityTypeId;
    }

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getParameter() {
        return parameter;
    }

    public Object getEntityTypeId() {
        return entityTypeId;
    }

    @Override
    public String toString() {
        return type + "(" + parameter + ") -> " + entityTypeId;
    }
}
