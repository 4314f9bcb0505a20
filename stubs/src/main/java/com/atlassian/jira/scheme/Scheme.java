// Stand-in for Jira's Scheme: a scheme (permission, notification, issue security, workflow) with its entries.
// Written from the plug-in's calls.
package com.atlassian.jira.scheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scheme {

    private final Long id;
    private final String type;
    private final String name;
    private final String description;
    private final List<SchemeEntity> entities;

    public Scheme(Long id, String type, String name, String description, List<SchemeEntity> entities) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.entities = entities == null ? Collections.<SchemeEntity>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(entities));
    }

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<SchemeEntity> getEntities() {
        return entities;
    }

    @Override
    public String toString() {
        return type + " " + id + " '" + name + "'";
    }
}
