/*
 * Describes a notification scheme by name and description along with the scheme entities to add to
 * it, kept in insertion order.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition;

import com.atlassian.jira.scheme.SchemeEntity;

import java.util.LinkedList;
import java.util.List;

public class NotificationDefinition {
    private String schemeName;
    private String schemeDescription;
    /**
     * May be null when the constructor gets null; addSchemeEntity creates it on first use.
     */
    List<SchemeEntity> entityList;

    public NotificationDefinition(String schemeName, String schemeDescription, List<SchemeEntity> entityList) {
        this.schemeName = schemeName;
        this.schemeDescription = schemeDescription;
        this.entityList = entityList;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public NotificationDefinition setSchemeName(String schemeName) {
        this.schemeName = schemeName;
        return this;
    }

    public String getSchemeDescription() {
        return schemeDescription;
    }

    public NotificationDefinition setSchemeDescription(String schemeDescription) {
        this.schemeDescription = schemeDescription;
        return this;
    }

    /**
     * When the field is null the returned empty list is not stored, so entities added to it are
     * lost; use addSchemeEntity instead.
     */
    public List<SchemeEntity> getEntityList() {
        if (entityList == null){
            return new LinkedList<>();
        } else {
            return entityList;
        }
    }

    public NotificationDefinition setEntityList(List<SchemeEntity> entityList) {
        this.entityList = entityList;
        return this;
    }

    /**
     * Creates the list on demand, so this works even when null was passed to the constructor or
     * setter.
     */
    public NotificationDefinition addSchemeEntity(SchemeEntity entity) {
        if (entityList == null){
            entityList = new LinkedList<>();
        }
        entityList.add(entity);
        return this;
    }
}
