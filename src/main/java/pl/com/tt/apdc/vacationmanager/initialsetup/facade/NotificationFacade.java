/*
 * Creates notification schemes and their entries and attaches a scheme to a project. Two enums
 * carry the values placed into each SchemeEntity: event type ids and recipient type strings.
 * createSchemeEntity combines them. createNotificationScheme makes the name unique with a numbered
 * suffix, then creates either an empty scheme or one populated with the given entities.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade;

import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Random;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class NotificationFacade {
    private static final Logger log = LoggerFactory.getLogger(NotificationFacade.class);
    private final NotificationSchemeManager notificationSchemeManager;

    /**
     * Each constant holds the event type id stored as the entity type id. Declaration order
     * differs from id order, but only getId is read.
     */
    public enum NotificationEvent {
        ISSUE_CREATED(1L),
        ISSUE_UPDATED(2L),
        ISSUE_ASSIGNED(3L),
        ISSUE_RESOLVED(4L),
        ISSUE_CLOSED(5L),
        ISSUE_COMMENTED(6L),
        ISSUE_COMMENT_EDITED(14L),
        ISSUE_COMMENT_DELETED(17L),
        ISSUE_REOPENED(7L),
        ISSUE_DELETED(8L),
        ISSUE_MOVED(9L),
        WORK_LOGGED_ON_ISSUE(10L),
        WORK_STARTED_ON_ISSUE(11L),
        WORK_STOPPED_ON_ISSUE(12L),
        ISSUE_WORKLOG_UPDATED(15L),
        ISSUE_WORKLOG_DELETED(16L),
        GENERIC_EVENT(13L),;

        private long id;

        NotificationEvent(Long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }

    /**
     * Each string is stored as the entity type, identifying who receives the notification.
     */
    public enum NotificationRole {
        CURRENT_ASSIGNEE("Current_Assignee"),
        REPORTER("Current_Reporter"),
        CURRENT_USER("Remote_User"),
        PROJECT_LEAD("Project_Lead"),
        COMPONENT_LEAD("Component_Lead"),
        ALL_WATCHERS("All_Watchers"),;

        private String id;

        NotificationRole(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    @Inject
    public NotificationFacade(@ComponentImport NotificationSchemeManager notificationSchemeManager) {

        this.notificationSchemeManager = notificationSchemeManager;
    }

    public Scheme createNotificationScheme(String name, String description, List<SchemeEntity> schemeEntities) {
        // Only null takes the plain path; an empty list still goes through
        // createSchemeAndEntities.
        if (schemeEntities == null) {
            return notificationSchemeManager.createSchemeObject(validateAndChangeIfNecessaryNotificationSchemeName(name), description);
        } else {
            // The scheme is built with type "NotificationScheme" and carries its entities, so the
            // scheme and its entries are created in one manager call.
            Scheme s = new Scheme(new Random().nextLong(), "NotificationScheme", validateAndChangeIfNecessaryNotificationSchemeName(name), description, schemeEntities);
            return notificationSchemeManager.createSchemeAndEntities(s);
        }
    }

    private String validateAndChangeIfNecessaryNotificationSchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        // Suffixes are always appended to the original name: "Leave", then "Leave_1", then
        // "Leave_2".
        while (checkIfNotificationSchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            log.info("Notification Scheme name '{}' already exists, adding suffix _{}", name, i);
            i++;
        }
        return name;
    }

    public boolean checkIfNotificationSchemeNameExists(String name) {
        if (notificationSchemeManager.getSchemeObject(name) != null) {
            return true;
        }
        return false;
    }

    public SchemeEntity createSchemeEntity(NotificationRole role, String name, NotificationEvent event) {
        // Example: REPORTER, a null name and ISSUE_CREATED give an entity with type
        // "Current_Reporter", a null parameter and entity type id 1.
        return new SchemeEntity(role.getId(), name, event.getId());
    }

    public void assignSchemeToProject(Project p, Scheme s) {
        // Links the scheme to the project through the manager directly.
        notificationSchemeManager.addSchemeToProject(p, s);
    }
}
