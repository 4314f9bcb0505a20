/*
 * Stores the plugin configuration as ConfigurationEntity rows through Active Objects. create and
 * update copy the same ConfigurationBean values onto entity columns: map-valued properties such as
 * fields, groups, schemes, summary texts, user picker texts and options are read by enum key,
 * status id lists are flattened with CollectionUtils.listToString, and the project id is stored as
 * text. update and delete first look the row up with getById, while getAll and deleteAll work on
 * every row.
 */
package pl.com.tt.apdc.vacationmanager.configuration.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.RawEntity;

import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Named
public class ConfigurationDAO {
	private final ActiveObjects activeObjects;

	@Inject
	public ConfigurationDAO(@ComponentImport ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	/**
	 * Passes one DBParam per column in a single insert. The column list here must stay in step
	 * with the setters in update; a column set only here would be written on create and then never
	 * changed by later updates.
	 */
	public ConfigurationEntity create(ConfigurationBean bean) {
		return activeObjects.create(
						ConfigurationEntity.class,
						new DBParam("PROJECT_ID", (bean.getProjectId() == null ? null : bean.getProjectId().toString())),
						new DBParam("PERIOD_TYPE_CF_ID", bean.getFields().get(VmField.PERIOD_TYPE)),
						new DBParam("START_DATE_CF_ID", bean.getFields().get(VmField.START_DATE)),
						new DBParam("END_DATE_CF_ID", bean.getFields().get(VmField.END_DATE)),
						new DBParam("START_DATE_TIME_CF_ID", bean.getFields().get(VmField.START_DATE_TIME)),
						new DBParam("END_TIME_MINUTES_CF_ID", bean.getFields().get(VmField.END_TIME_MINUTES)),
						new DBParam("HALF_DAY_CF_ID", bean.getFields().get(VmField.HALF_DAY)),
						new DBParam("CALCULATED_DAYS_CF_ID", bean.getFields().get(VmField.USED_VACATION_DAYS)),
						new DBParam("CALCULATED_MINUTES_CF_ID", bean.getFields().get(VmField.USED_VACATION_MINUTES)),
						new DBParam("SUPERVISOR_CF_ID", bean.getFields().get(VmField.SUPERVISOR)),
						new DBParam("COVERAGE_PERSON_CF_ID", bean.getFields().get(VmField.SUBSTITUTE)),
						new DBParam("CHART_CF_ID", bean.getFields().get(VmField.CHART)),
						new DBParam("TEAMS_CF_ID", bean.getFields().get(VmField.TEAMS)),
						new DBParam("COMMENT_CF_ID", bean.getFields().get(VmField.COMMENT)),

						new DBParam("HR_GROUP_ID", bean.getGroups().get(VmGroup.HR)),

						new DBParam("FIELD_CONFIG_SCHEME_ID", bean.getSchemes().get(VmScheme.FIELD_CONFIG_SCHEME)),
						new DBParam("ISSUE_TYPE_SCREEN_SCHEME_ID", bean.getSchemes().get(VmScheme.ISSUE_TYPE_SCREEN_SCHEME)),
						new DBParam("FIELD_SCREEN_SCHEME_ID", bean.getSchemes().get(VmScheme.FIELD_SCREEN_SCHEME)),
						new DBParam("FIELD_LAYOUT_ID", bean.getSchemes().get(VmScheme.FIELD_LAYOUT)),
						new DBParam("FIELD_LAYOUT_SCHEME_ID", bean.getSchemes().get(VmScheme.FIELD_LAYOUT_SCHEME)),

						new DBParam("AUTOMATIC_SUMMARY", bean.getAutomaticSummary()),
						new DBParam("AUTOMATIC_SUMMARY_TEXT", bean.getAutomaticSummaryTexts().get(PeriodType.DAILY)),
						new DBParam("AUTOMATIC_SUMMARY_TEXT_HALFDAY", bean.getAutomaticSummaryTexts().get(PeriodType.HALF_DAILY)),
						new DBParam("AUTOMATIC_SUMMARY_TEXT_HOURLY", bean.getAutomaticSummaryTexts().get(PeriodType.HOURLY)),

						new DBParam("USER_PICKER_TEXT_ON_LEAVE", bean.getUserPickerTexts().get(UserPickerLeaveMessageType.ON_LEAVE)),
						new DBParam("USER_PICKER_TEXT_UP_LEAVE", bean.getUserPickerTexts().get(UserPickerLeaveMessageType.UPCOMING_LEAVE)),

						new DBParam("DOCUMENT_STATUSES_APPROVED_ID", CollectionUtils.listToString(bean
								.getDocumentStatusesApprovedIds())),
						new DBParam("DOCUMENT_STATUSES_CLOSED_ID", CollectionUtils.listToString(bean
								.getDocumentStatusesClosedIds())),

						new DBParam("JOB_TIME", bean.getJobTime()),
						new DBParam("JOB_LAST_FIRE_TIME", bean.getJobLastFireTime()),

						new DBParam("SHOW_USER_PICKER_WARNING", bean.getShowUserPickerWarning()),
						new DBParam("DAYS_BEFORE_LEAVE_WARNING", bean.getDaysBeforeLeaveWarning()),

						new DBParam("DEFAULT_HOLIDAY_SCHEME_ID", bean.getDefaultHolidaySchemeId()),
						new DBParam("DEFAULT_WORKWEEK_SCHEME_ID", bean.getDefaultWorkweekSchemeId()),

						new DBParam("PERIOD_TYPE_DAILY_OPTION_ID", bean.getOptions().get(VmOption.PERIOD_TYPE_DAILY)),
						new DBParam("PERIOD_TYPE_HALF_DAY_OPTION_ID", bean.getOptions().get(VmOption.PERIOD_TYPE_HALF_DAILY)),
						new DBParam("PERIOD_TYPE_HOURLY_OPTION_ID", bean.getOptions().get(VmOption.PERIOD_TYPE_HOURLY)),

						new DBParam("HALF_DAY_AM_OPTION_ID", bean.getOptions().get(VmOption.HALF_DAY_AM)),
						new DBParam("HALF_DAY_PM_OPTION_ID", bean.getOptions().get(VmOption.HALF_DAY_PM)),

						new DBParam("ALLOW_HR_CHANGE_STATS_VIS", bean.getAllowHrChangeStatisticsVisible()),
						new DBParam("ALLOW_USERS_VIEW_STATISTICS", bean.getAllowUsersToViewStatistics()),

						new DBParam("WORKLOG_HOURS_PER_DAY_TYPE", bean.getWorklogHoursPerDayType())
		);
	}

	/**
	 * The bean must carry the id of an existing row. If it does not, this throws
	 * IllegalArgumentException; for id 7 the message is "configuration with id {7} does not
	 * exist".
	 */
	public ConfigurationEntity update(ConfigurationBean bean) {
		ConfigurationEntity entity = getById(bean.getId());
		if (entity == null) {
			throw new IllegalArgumentException("configuration with id {" + bean.getId() + "} does not exist");
		}

		// Every column is overwritten, including with nulls, so a bean that leaves a value unset
		// clears it in the stored row rather than keeping the old value.
		entity.setProjectId(bean.getProjectId() != null ? bean.getProjectId().toString() : null);
		entity.setPeriodTypeCfId(bean.getFields().get(VmField.PERIOD_TYPE));
		entity.setStartDateCfId(bean.getFields().get(VmField.START_DATE));
		entity.setEndDateCfId(bean.getFields().get(VmField.END_DATE));
		entity.setStartDateTimeCfId(bean.getFields().get(VmField.START_DATE_TIME));
		entity.setEndTimeMinutesCfId(bean.getFields().get(VmField.END_TIME_MINUTES));
		entity.setHalfDayCfId(bean.getFields().get(VmField.HALF_DAY));
		entity.setCalculatedDaysCfId(bean.getFields().get(VmField.USED_VACATION_DAYS));
		entity.setCalculatedMinutesCfId(bean.getFields().get(VmField.USED_VACATION_MINUTES));
		entity.setSupervisorCfId(bean.getFields().get(VmField.SUPERVISOR));
		entity.setCoveragePersonCfId(bean.getFields().get(VmField.SUBSTITUTE));
		entity.setChartCfId(bean.getFields().get(VmField.CHART));
		entity.setTeamsCfId(bean.getFields().get(VmField.TEAMS));
		entity.setCommentCfId(bean.getFields().get(VmField.COMMENT));

		entity.setHrGroupId(bean.getGroups().get(VmGroup.HR));

		entity.setFieldConfigSchemeId(bean.getSchemes().get(VmScheme.FIELD_CONFIG_SCHEME));
		entity.setIssueTypeScreenSchemeId(bean.getSchemes().get(VmScheme.ISSUE_TYPE_SCREEN_SCHEME));
		entity.setFieldScreenSchemeId(bean.getSchemes().get(VmScheme.FIELD_SCREEN_SCHEME));
		entity.setFieldLayoutId(bean.getSchemes().get(VmScheme.FIELD_LAYOUT));
		entity.setFieldLayoutSchemeId(bean.getSchemes().get(VmScheme.FIELD_LAYOUT_SCHEME));

		entity.setAutomaticSummary(bean.getAutomaticSummary());
		entity.setAutomaticSummaryText(bean.getAutomaticSummaryTexts().get(PeriodType.DAILY));
		entity.setAutomaticSummaryTextHalfday(bean.getAutomaticSummaryTexts().get(PeriodType.HALF_DAILY));
		entity.setAutomaticSummaryTextHourly(bean.getAutomaticSummaryTexts().get(PeriodType.HOURLY));

		entity.setUserPickerTextOnLeave(bean.getUserPickerTexts().get(UserPickerLeaveMessageType.ON_LEAVE));
		entity.setUserPickerTextUpLeave(bean.getUserPickerTexts().get(UserPickerLeaveMessageType.UPCOMING_LEAVE));

		entity.setDocumentStatusesApprovedId(CollectionUtils.listToString(bean.getDocumentStatusesApprovedIds()));
		entity.setDocumentStatusesClosedId(CollectionUtils.listToString(bean.getDocumentStatusesClosedIds()));

		entity.setJobTime(bean.getJobTime());
		entity.setJobLastFireTime(bean.getJobLastFireTime());

		entity.setShowUserPickerWarning(bean.getShowUserPickerWarning());
		entity.setDaysBeforeLeaveWarning(bean.getDaysBeforeLeaveWarning());

		entity.setDefaultHolidaySchemeId(bean.getDefaultHolidaySchemeId());
		entity.setDefaultWorkweekSchemeId(bean.getDefaultWorkweekSchemeId());

		entity.setPeriodTypeDailyOptionId(bean.getOptions().get(VmOption.PERIOD_TYPE_DAILY));
		entity.setPeriodTypeHalfDayOptionId(bean.getOptions().get(VmOption.PERIOD_TYPE_HALF_DAILY));
		entity.setPeriodTypeHourlyOptionId(bean.getOptions().get(VmOption.PERIOD_TYPE_HOURLY));

		entity.setHalfDayAmOptionId(bean.getOptions().get(VmOption.HALF_DAY_AM));
		entity.setHalfDayPmOptionId(bean.getOptions().get(VmOption.HALF_DAY_PM));

		entity.setAllowHrChangeStatsVis(bean.getAllowHrChangeStatisticsVisible());
		entity.setAllowUsersViewStatistics(bean.getAllowUsersToViewStatistics());

		entity.setWorklogHoursPerDayType(bean.getWorklogHoursPerDayType());

		// The setters only change the in-memory entity; save writes them to the database, and
		// without it the update would be lost.
		entity.save();
		return entity;
	}

	/**
	 * Uses find with no query, so it returns every configuration row, or an empty array when there
	 * are none.
	 */
	public ConfigurationEntity[] getAll() {
		return activeObjects.find(ConfigurationEntity.class);
	}

	/**
	 * update and delete treat a null result from this lookup as a missing row.
	 */
	public ConfigurationEntity getById(Integer id) {
		return activeObjects.get(ConfigurationEntity.class, id);
	}

	/**
	 * Unlike update, a missing row is reported by returning false rather than by throwing, so
	 * callers must check the result.
	 */
	public boolean delete(Integer id) {
		ConfigurationEntity entity = getById(id);
		if (entity == null) {
			return false;
		}
		// The single entity is wrapped in an array to match the delete signature, which takes an
		// array of entities.
		activeObjects.delete(new RawEntity[]{entity});
		return true;
	}

	public void deleteAll() {
		// Removes every configuration row in one call by passing the full find result to delete;
		// with no rows, nothing is removed.
		activeObjects.delete(activeObjects.find(ConfigurationEntity.class));
	}

}
