/*
 * Builds a notification scheme for a project and assigns it to that project.
 * createNotificationConfiguration reads a localized scheme name, with the project key filled in,
 * and a localized description. It pairs them in a NotificationDefinition with the entity list from
 * buildNotificationEntityList. createNotificationScheme then has NotificationFacade create the
 * scheme and assign it to the project. The entity list subscribes the current assignee, the
 * reporter and all watchers to each of seventeen issue events, giving 51 entries, and every call
 * builds a fresh list and asks the facade for a new scheme.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.GENERIC_EVENT;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_ASSIGNED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_CLOSED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_COMMENTED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_COMMENT_DELETED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_COMMENT_EDITED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_CREATED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_DELETED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_MOVED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_REOPENED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_RESOLVED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_UPDATED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_WORKLOG_DELETED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.ISSUE_WORKLOG_UPDATED;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.WORK_LOGGED_ON_ISSUE;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.WORK_STARTED_ON_ISSUE;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationEvent.WORK_STOPPED_ON_ISSUE;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationRole.ALL_WATCHERS;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationRole.CURRENT_ASSIGNEE;
import static pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade.NotificationRole.REPORTER;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.initialsetup.facade.NotificationFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.NotificationDefinition;

@Named
public class NotificationService {
	private static final Logger log = LoggerFactory.getLogger(NotificationService.class);
	private final I18nHelper i18nHelper;
	private final NotificationFacade notificationFacade;

	@Inject
	public NotificationService(@ComponentImport I18nHelper i18nHelper, NotificationFacade notificationFacade) {
		this.i18nHelper = i18nHelper;
		this.notificationFacade = notificationFacade;
	}

	/**
	 * The project is used twice: its key goes into the scheme name, and the project itself
	 * receives the finished scheme. A null project fails at getKey before any facade call is made.
	 */
	public void createNotificationConfiguration(final Project project) {
		log.info("Stated creating notification configuration");
		String notificationSchemeName = i18nHelper.getText("vacationmanager.initialsetup.notification.scheme.name", project.getKey());
		// The description takes no argument, so it is the same text for every project.
		String notificationSchemeDescription = i18nHelper.getText("vacationmanager.initialsetup.notification.scheme.description");
		// The entity list is built before the scheme, so all 51 entities are made first and the
		// scheme then receives them in a single call.
		NotificationDefinition nd = new NotificationDefinition(
				notificationSchemeName,
				notificationSchemeDescription,
				this.buildNotificationEntityList());
		createNotificationScheme(project, nd);
		log.info("Done creating notification configuration");
	}

	/**
	 * Creates the scheme from the definition's name, description and entity list, then assigns it
	 * to the project. The assignment uses the scheme the facade returned, so the create call must
	 * succeed first.
	 */
	private void createNotificationScheme(final Project p, final NotificationDefinition notificationDefinition) {
		final Scheme s = notificationFacade.createNotificationScheme(
				notificationDefinition.getSchemeName(),
				notificationDefinition.getSchemeDescription(),
				notificationDefinition.getEntityList());
		// If this assignment throws, the scheme created above already exists but is not attached
		// to the project.
		notificationFacade.assignSchemeToProject(p, s);
	}

	/**
	 * Returns a new mutable list with one entry per role and event pair. Entries are grouped by
	 * event, and within each group the order is always current assignee, reporter, all watchers;
	 * every entry passes null as its second argument. For example, ISSUE_CREATED gives entries 0
	 * to 2, and GENERIC_EVENT, the last group, gives entries 48 to 50.
	 */
	private List<SchemeEntity> buildNotificationEntityList() {
		List<SchemeEntity> entityList = new ArrayList<>();
		// Each call only builds an entity through the facade; the list is not handed to a scheme
		// until createNotificationScheme runs.
		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_CREATED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_CREATED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_CREATED));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_UPDATED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_UPDATED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_UPDATED));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_ASSIGNED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_ASSIGNED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_ASSIGNED));

		// Resolving, closing and reopening each have their own group, so the same three roles are
		// told of each of these events.
		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_RESOLVED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_RESOLVED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_RESOLVED));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_CLOSED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_CLOSED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_CLOSED));

		// Comment added, edited and deleted are three separate events, and each one lists all
		// three roles.
		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_COMMENTED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_COMMENTED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_COMMENTED));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_COMMENT_EDITED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_COMMENT_EDITED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_COMMENT_EDITED));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_COMMENT_DELETED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_COMMENT_DELETED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_COMMENT_DELETED));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_REOPENED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_REOPENED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_REOPENED));

		// Deleting or moving an issue notifies the reporter and the watchers as well as the
		// assignee.
		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_DELETED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_DELETED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_DELETED));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_MOVED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_MOVED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_MOVED));

		// The work-progress and worklog events follow the same pattern: five events that fill
		// entries 33 to 47.
		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, WORK_LOGGED_ON_ISSUE));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, WORK_LOGGED_ON_ISSUE));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, WORK_LOGGED_ON_ISSUE));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, WORK_STARTED_ON_ISSUE));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, WORK_STARTED_ON_ISSUE));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, WORK_STARTED_ON_ISSUE));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, WORK_STOPPED_ON_ISSUE));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, WORK_STOPPED_ON_ISSUE));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, WORK_STOPPED_ON_ISSUE));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_WORKLOG_UPDATED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_WORKLOG_UPDATED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_WORKLOG_UPDATED));

		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, ISSUE_WORKLOG_DELETED));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, ISSUE_WORKLOG_DELETED));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, ISSUE_WORKLOG_DELETED));

		// GENERIC_EVENT closes the list, so the three roles receive it as well. Adding an event
		// means adding three lines to keep the role pattern.
		entityList.add(notificationFacade.createSchemeEntity(CURRENT_ASSIGNEE, null, GENERIC_EVENT));
		entityList.add(notificationFacade.createSchemeEntity(REPORTER, null, GENERIC_EVENT));
		entityList.add(notificationFacade.createSchemeEntity(ALL_WATCHERS, null, GENERIC_EVENT));


		// The list size is 51: seventeen events times three roles.
		return entityList;
	}
}
