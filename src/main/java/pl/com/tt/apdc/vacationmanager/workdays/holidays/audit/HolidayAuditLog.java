/*
 * Writes Jira audit records for changes to holiday schemes, to the holidays inside them and to
 * user membership. Each method builds a RecordRequest with a message key as summary, the plugin
 * name from the vacationmanager.property.name property as source, and the scheme name as the
 * SCHEME object. Holiday records add a translated description naming the holiday, and the
 * duplication record names its source scheme. Scheme and holiday changes go under PROJECTS, and
 * user assignment goes under USER_MANAGEMENT. The class holds no state beyond its injected
 * collaborators and the plugin name.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.audit;

import com.atlassian.jira.auditing.AssociatedItem;
import com.atlassian.jira.auditing.AuditingCategory;
import com.atlassian.jira.auditing.AuditingManager;
import com.atlassian.jira.auditing.RecordRequest;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;

@Named
public class HolidayAuditLog {

	//Fields
	@Value("${vacationmanager.property.name}")
	private String pluginName;
	/**
	 * Formats description texts, filling in a scheme or holiday name as the message argument.
	 */
	private final I18nHelper i18nHelper;
	/**
	 * Receives every record built here through store.
	 */
	private final AuditingManager auditingManager;

	/**
	 * Constructor
	 */
	@Inject
	public HolidayAuditLog(@ComponentImport final I18nHelper i18nHelper,
						   @ComponentImport final AuditingManager auditingManager) {
		// pluginName is not set here; Spring injects it into the field after construction, so it
		// cannot be used inside the constructor.
		this.i18nHelper = i18nHelper;
		this.auditingManager = auditingManager;
	}

	/**
	 * Holiday scheme added
	 */
	public void logHolidaySchemeCreated(HolidaySchemeModel scheme) {
		// The record names the scheme only by its name at call time, not by id, so scheme must be
		// non-null.
		auditingManager.store(
				new RecordRequest(
						AuditingCategory.PROJECTS,
						"vacationmanager.auditing.holiday.scheme.added",
						pluginName)
						.forObject(AssociatedItem.Type.SCHEME, scheme.getName()));
	}

	/**
	 * Holiday scheme duplicated
	 */
	public void logHolidaySchemeDuplicated(HolidaySchemeModel sourceScheme, HolidaySchemeModel scheme) {
		// The object is the new copy, and the source appears only in the description. For example,
		// duplicating "Poland" into "Poland 2" stores object "Poland 2" with a description built
		// from the source key and "Poland".
		auditingManager.store(
				new RecordRequest(
						AuditingCategory.PROJECTS,
						"vacationmanager.auditing.holiday.scheme.duplicated",
						pluginName)
						.forObject(AssociatedItem.Type.SCHEME, scheme.getName())
						.withDescription(i18nHelper.getText("vacationmanager.auditing.holiday.scheme.duplicated.source.scheme", sourceScheme.getName())));
	}

	/**
	 * Holiday scheme updated
	 */
	public void logHolidaySchemeUpdated(HolidaySchemeModel scheme) {
		// Only the current name is recorded, so a renamed scheme is logged under its new name.
		auditingManager.store(
				new RecordRequest(
						AuditingCategory.PROJECTS,
						"vacationmanager.auditing.holiday.scheme.updated",
						pluginName)
						.forObject(AssociatedItem.Type.SCHEME, scheme.getName()));
	}

	/**
	 * Holiday scheme deleted
	 */
	public void logHolidaySchemeDeleted(HolidaySchemeModel scheme) {
		// The name is read before the record is stored, so the model must still hold it when the
		// scheme is deleted.
		auditingManager.store(
				new RecordRequest(
						AuditingCategory.PROJECTS,
						"vacationmanager.auditing.holiday.scheme.deleted",
						pluginName)
						.forObject(AssociatedItem.Type.SCHEME, scheme.getName()));
	}

	/**
	 * Holiday added to scheme
	 */
	public void logHolidayAddedToScheme(HolidayDataModel holiday) {
		// The object is the holiday's owning scheme, reached through getHolidayScheme, so the
		// holiday must already be linked to a scheme. The holiday itself appears only through its
		// description text.
		auditingManager.store(
				new RecordRequest(
						AuditingCategory.PROJECTS,
						"vacationmanager.auditing.holiday.scheme.holiday.added",
						pluginName)
						.forObject(AssociatedItem.Type.SCHEME, holiday.getHolidayScheme().getName())
						.withDescription(i18nHelper.getText("vacationmanager.auditing.holiday.scheme.holiday.name", holiday.getDescription())));
	}

	/**
	 * Holiday updated in scheme
	 */
	public void logHolidayUpdatedInScheme(HolidayDataModel holiday) {
		// Updates and removals are filed under projects, with the scheme name as a SCHEME
		// item. Additions are filed under projects as a SCHEME item.
		auditingManager.store(
				new RecordRequest(
						AuditingCategory.PROJECTS,
						"vacationmanager.auditing.holiday.scheme.holiday.updated",
						pluginName)
						.forObject(AssociatedItem.Type.SCHEME, holiday.getHolidayScheme().getName())
						.withDescription(i18nHelper.getText("vacationmanager.auditing.holiday.scheme.holiday.name", holiday.getDescription())));
	}

	/**
	 * Holiday removed from scheme
	 */
	public void logHolidayRemovedFromScheme(HolidayDataModel holiday) {
		// Built the same way as the update record; only the summary key differs.
		auditingManager.store(
				new RecordRequest(
						AuditingCategory.PROJECTS,
						"vacationmanager.auditing.holiday.scheme.holiday.deleted",
						pluginName)
						.forObject(AssociatedItem.Type.SCHEME, holiday.getHolidayScheme().getName())
						.withDescription(i18nHelper.getText("vacationmanager.auditing.holiday.scheme.holiday.name", holiday.getDescription())));
	}

	/**
	 * User added to holiday scheme
	 */
	public void logUserAddedToHolidayScheme(HolidaySchemeModel scheme, ApplicationUser user) {
		// The user name is passed as both the name and the identifier of the USER item, next to
		// the scheme as the main object.
		auditingManager.store(
				new RecordRequest(
						AuditingCategory.USER_MANAGEMENT,
						"vacationmanager.auditing.holiday.scheme.user.added",
						pluginName)
						.forObject(AssociatedItem.Type.SCHEME, scheme.getName())
						.withAssociatedItem(AssociatedItem.Type.USER, user.getName(), user.getName()));
	}
}
