/*
 * Declares the vacation manager's persisted settings row as an Active Objects entity. The library
 * generates the implementation, and each getter/setter pair becomes one column of the Init_Data
 * table. Most stored values are identifiers the plugin is mapped to: custom fields, select
 * options, schemes, a group and a project. The rest are summary text templates, user picker
 * warning settings, job timing, a worklog-hours source and statistics flags. The string constants
 * name the columns for code that refers to them by name rather than through the accessors.
 */
package pl.com.tt.apdc.vacationmanager.configuration.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmWorklogHoursPerDayType;

@Preload
@Table(value = "Init_Data")
public interface ConfigurationEntity extends Entity {

    /**
     * Entity already supplies the integer primary key through getID. This constant only names that
     * column for queries.
     */
    String ID_COLUMN = "ID";

    /**
     * Each value is the matching accessor's property in upper-case underscore form, e.g.
     * getPeriodTypeCfId gives PERIOD_TYPE_CF_ID. Keep the constant in step when an accessor is
     * renamed.
     */
    String PROJECT_ID = "PROJECT_ID";
    String PERIOD_TYPE_CF_ID = "PERIOD_TYPE_CF_ID";
    String START_DATE_CF_ID = "START_DATE_CF_ID";
    String END_DATE_CF_ID = "END_DATE_CF_ID";
    String START_DATE_TIME_CF_ID = "START_DATE_TIME_CF_ID";
    String END_TIME_MINUTES_CF_ID = "END_TIME_MINUTES_CF_ID";
    String HALF_DAY_CF_ID = "HALF_DAY_CF_ID";
    String CALCULATED_DAYS_CF_ID = "CALCULATED_DAYS_CF_ID";
    String CALCULATED_MINUTES_CF_ID = "CALCULATED_MINUTES_CF_ID";
    String SUPERVISOR_CF_ID = "SUPERVISOR_CF_ID";
    String COVERAGE_PERSON_CF_ID = "COVERAGE_PERSON_CF_ID";
    String HR_GROUP_ID = "HR_GROUP_ID";
    String CHART_CF_ID = "CHART_CF_ID";
    String TEAMS_CF_ID = "TEAMS_CF_ID";

    /**
     * Deprecated, yet setCommentCfId and getCommentCfId are still declared below, so the column
     * remains part of the table.
     */
    @Deprecated
    String COMMENT_CF_ID = "COMMENT_CF_ID";

    String FIELD_CONFIG_SCHEME_ID = "FIELD_CONFIG_SCHEME_ID";
    String ISSUE_TYPE_SCREEN_SCHEME_ID = "ISSUE_TYPE_SCREEN_SCHEME_ID";
    String FIELD_SCREEN_SCHEME_ID = "FIELD_SCREEN_SCHEME_ID";
    String FIELD_LAYOUT_ID = "FIELD_LAYOUT_ID";
    String FIELD_LAYOUT_SCHEME_ID = "FIELD_LAYOUT_SCHEME_ID";

    String AUTOMATIC_SUMMARY = "AUTOMATIC_SUMMARY";
    String AUTOMATIC_SUMMARY_TEXT = "AUTOMATIC_SUMMARY_TEXT";
    String AUTOMATIC_SUMMARY_TEXT_HALFDAY = "AUTOMATIC_SUMMARY_TEXT_HALFDAY";
    String AUTOMATIC_SUMMARY_TEXT_HOURLY = "AUTOMATIC_SUMMARY_TEXT_HOURLY";

    String JOB_TIME = "JOB_TIME";
    String JOB_LAST_FIRE_TIME = "JOB_LAST_FIRE_TIME";

    String SHOW_USER_PICKER_WARNING = "SHOW_USER_PICKER_WARNING";

    String DAYS_BEFORE_LEAVE_WARNING = "DAYS_BEFORE_LEAVE_WARNING";
    String USER_PICKER_TEXT_ON_LEAVE = "USER_PICKER_TEXT_ON_LEAVE";
    String USER_PICKER_TEXT_UP_LEAVE = "USER_PICKER_TEXT_UP_LEAVE";
    String DEFAULT_HOLIDAY_SCHEME_ID = "DEFAULT_HOLIDAY_SCHEME_ID";
    String DEFAULT_WORKWEEK_SCHEME_ID = "DEFAULT_WORKWEEK_SCHEME_ID";

    String PERIOD_TYPE_DAILY_OPTION_ID = "PERIOD_TYPE_DAILY_OPTION_ID";
    /**
     * The constant's name says HALF_DAILY, but its value follows the accessor
     * getPeriodTypeHalfDayOptionId. Refer to the column through this constant instead of retyping
     * the text.
     */
    String PERIOD_TYPE_HALF_DAILY_OPTION_ID = "PERIOD_TYPE_HALF_DAY_OPTION_ID";
    String PERIOD_TYPE_HOURLY_OPTION_ID = "PERIOD_TYPE_HOURLY_OPTION_ID";
    String HALF_DAY_AM_OPTION_ID = "HALF_DAY_AM_OPTION_ID";
    String HALF_DAY_PM_OPTION_ID = "HALF_DAY_PM_OPTION_ID";

    String DOCUMENT_STATUSES_APPROVED_ID = "DOCUMENT_STATUSES_APPROVED_ID";
    String DOCUMENT_STATUSES_CLOSED_ID = "DOCUMENT_STATUSES_CLOSED_ID";

    String ALLOW_HR_CHANGE_STATS_VIS = "ALLOW_HR_CHANGE_STATS_VIS";
    String ALLOW_USERS_VIEW_STATISTICS = "ALLOW_USERS_VIEW_STATISTICS";

    String WORKLOG_HOURS_PER_DAY_TYPE = "WORKLOG_HOURS_PER_DAY_TYPE";


    /**
     * Project and HR group ids are strings, custom field ids are Long, and holiday and workweek
     * scheme ids are Integer. All are wrapper types, so a column that was never set reads back as
     * null.
     */
    void setProjectId(String projectId);
    String getProjectId();

    void setPeriodTypeCfId(Long periodTypeCfId);
    Long getPeriodTypeCfId();

    void setStartDateCfId(Long startDateCfId);
    Long getStartDateCfId();

    void setEndDateCfId(Long endDateCfId);
    Long getEndDateCfId();

    void setStartDateTimeCfId(Long startDateTimeCfId);
    Long getStartDateTimeCfId();

    void setEndTimeMinutesCfId(Long endTimeMinutesCfId);
    Long getEndTimeMinutesCfId();

    void setHalfDayCfId(Long halfDayCfId);
    Long getHalfDayCfId();

    void setCalculatedDaysCfId(Long calculatedDaysCfId);
    Long getCalculatedDaysCfId();


    void setCalculatedMinutesCfId(Long calculatedMinutesCfId);
    Long getCalculatedMinutesCfId();

    void setSupervisorCfId(Long supervisorCfId);
    Long getSupervisorCfId();

    void setCoveragePersonCfId(Long coveragePersonCfId);
    Long getCoveragePersonCfId();

    void setHrGroupId(String hrGroupId);
    String getHrGroupId();

    void setChartCfId(Long chartCfId);
    Long getChartCfId();

    void setTeamsCfId(Long teamsCfId);
    Long getTeamsCfId();

    /**
     * Backs the deprecated COMMENT_CF_ID column; the accessors themselves carry no deprecation
     * mark.
     */
    void setCommentCfId(Long commentCfId);
    Long getCommentCfId();

    /**
     * Ids of the five schemes and layouts that VmScheme enumerates.
     */
    void setFieldConfigSchemeId(Long fieldConfigSchemeId);
    Long getFieldConfigSchemeId();

    void setIssueTypeScreenSchemeId(Long issueTypeScreenSchemeId);
    Long getIssueTypeScreenSchemeId();

    void setFieldScreenSchemeId(Long fieldScreenSchemeId);
    Long getFieldScreenSchemeId();

    void setFieldLayoutId(Long fieldLayoutId);
    Long getFieldLayoutId();

    void setFieldLayoutSchemeId(Long fieldLayoutSchemeId);
    Long getFieldLayoutSchemeId();

    void setAutomaticSummary(Boolean automaticSummary);

    @Default("true")
    Boolean isAutomaticSummary();

    void setAutomaticSummaryText(String automaticSummaryText);
    String getAutomaticSummaryText();

    void setAutomaticSummaryTextHalfday(String automaticSummaryTextHalfday);
    String getAutomaticSummaryTextHalfday();

    void setAutomaticSummaryTextHourly(String automaticSummaryTextHourly);
    String getAutomaticSummaryTextHourly();

    void setDocumentStatusesApprovedId(String documentStatusesApprovedId);
    String getDocumentStatusesApprovedId();

    void setDocumentStatusesClosedId(String documentStatusesClosedId);
    String getDocumentStatusesClosedId();

    void setJobTime(Integer jobTime);
    Integer getJobTime();

    /**
     * Date column for the job's last firing; it has no default, so it stays null until set.
     */
    void setJobLastFireTime(Date jobLastFireTime);
    Date getJobLastFireTime();

    void setShowUserPickerWarning(Boolean showUserPickerWarning);

    /**
     * New rows start with the user picker warning switched on until it is set to false.
     */
    @Default("true")
    Boolean getShowUserPickerWarning();

    String getUserPickerTextOnLeave();
    void setUserPickerTextOnLeave(String userPickerTextOnLeave);

    String getUserPickerTextUpLeave();
    void setUserPickerTextUpLeave(String userPickerTextUpLeave);

    void setDaysBeforeLeaveWarning(Integer daysBeforeLeaveWarning);

    @Default("7")
    Integer getDaysBeforeLeaveWarning();

    void setDefaultHolidaySchemeId(Integer defaultHolidaySchemeId);
    Integer getDefaultHolidaySchemeId();

    void setDefaultWorkweekSchemeId(Integer defaultWorkweekSchemeId);
    Integer getDefaultWorkweekSchemeId();

    /**
     * Ids of the select options behind the period type and half-day fields, matching the five
     * VmOption constants.
     */
    void setPeriodTypeDailyOptionId(Long periodTypeDailyOptionId);
    Long getPeriodTypeDailyOptionId();

    void setPeriodTypeHalfDayOptionId(Long periodTypeHalfDayOptionId);
    Long getPeriodTypeHalfDayOptionId();

    void setPeriodTypeHourlyOptionId(Long periodTypeHourlyOptionId);
    Long getPeriodTypeHourlyOptionId();

    void setHalfDayAmOptionId(Long halfDayAmOptionId);
    Long getHalfDayAmOptionId();

    void setHalfDayPmOptionId(Long halfDayPmOptionId);
    Long getHalfDayPmOptionId();

    void setAllowHrChangeStatsVis(Boolean allowHrChangeStatsVis);
    @NotNull
    @Default("false")
    Boolean getAllowHrChangeStatsVis();

    /**
     * Same non-null, false-by-default rule as the HR flag above.
     */
    void setAllowUsersViewStatistics(Boolean allowUsersViewStatistics);
    @NotNull
    @Default("false")
    Boolean getAllowUsersViewStatistics();

    void setWorklogHoursPerDayType(VmWorklogHoursPerDayType worklogHoursPerDayType);
    VmWorklogHoursPerDayType getWorklogHoursPerDayType();
}
