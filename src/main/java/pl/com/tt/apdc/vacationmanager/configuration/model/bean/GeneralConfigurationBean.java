/*
 * Carries the general configuration as a JAXB-serializable bean, built either from a stored
 * ConfigurationModel or by copying another bean. Lombok generates the accessors, equals, hashCode,
 * toString and the no-argument constructor that JAXB uses when reading XML. Each FIELD_ constant
 * holds the name of the field beside it and is listed in the class-level propOrder, so XML
 * elements come out in that list's order rather than declaration order: the two statistics flags
 * precede userPickerTexts, for example.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmWorklogHoursPerDayType;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

/**
 * The Data representation object for general (main) configuration
 *
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = GeneralConfigurationBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        GeneralConfigurationBean.FIELD_ID,
        GeneralConfigurationBean.FIELD_DONE,
        GeneralConfigurationBean.FIELD_PROJECT,
        GeneralConfigurationBean.FIELD_JOB_TIME,
        GeneralConfigurationBean.FIELD_JOB_LAST_FIRE_TIME,
        GeneralConfigurationBean.FIELD_SHOW_USER_PICKER_WARNING,
        GeneralConfigurationBean.FIELD_DAYS_BEFORE_LEAVE_WARNING,
        GeneralConfigurationBean.FIELD_AUTOMATIC_SUMMARY,
        GeneralConfigurationBean.FIELD_AUTOMATIC_SUMMARY_TEXTS,
        GeneralConfigurationBean.FIELD_ALLOW_HR_CHANGE_STATISTICS_VISIBLE,
        GeneralConfigurationBean.FIELD_ALLOW_USERS_TO_VIEW_STATISTICS,
        GeneralConfigurationBean.FIELD_USER_PICKER_TEXTS,
        GeneralConfigurationBean.FIELD_WORKLOG_HOURS_PER_DAY_TYPE
})
public class GeneralConfigurationBean {

    // Root element name; the class annotation reads it from here.
    public static final String BEAN_NAME = "GeneralConfiguration";

    // Each FIELD_ constant must equal its field's name, because with field access JAXB matches
    // propOrder entries against field names; renaming one without the other breaks the binding.
    public static final String FIELD_ID = "id";
    private Integer id;

    public static final String FIELD_DONE = "done";
    private Boolean done;

    public static final String FIELD_PROJECT = "project";
    private ProjectBean project;

    public static final String FIELD_JOB_TIME = "jobTime";
    private Integer jobTime;

    public static final String FIELD_JOB_LAST_FIRE_TIME = "jobLastFireTime";
    // Held as text rather than a date: the model constructor formats it with
    // DateConverter.toString and uses an empty string when the model has none, so beans built from
    // a model never carry null here.
    private String jobLastFireTime;

    public static final String FIELD_SHOW_USER_PICKER_WARNING = "showUserPickerWarning";
    private Boolean showUserPickerWarning;

    public static final String FIELD_DAYS_BEFORE_LEAVE_WARNING = "daysBeforeLeaveWarning";
    private Integer daysBeforeLeaveWarning;

    public static final String FIELD_AUTOMATIC_SUMMARY = "automaticSummary";
    private Boolean automaticSummary;

    public static final String FIELD_AUTOMATIC_SUMMARY_TEXTS = "automaticSummaryTexts";
    // Summary texts keyed by PeriodType; the copy constructor hands the same map reference to the
    // new bean instead of copying it, so a change through either bean shows in both.
    private Map<PeriodType, String> automaticSummaryTexts;

    public static final String FIELD_USER_PICKER_TEXTS = "userPickerTexts";
    private Map<UserPickerLeaveMessageType, String> userPickerTexts;

    public static final String FIELD_ALLOW_HR_CHANGE_STATISTICS_VISIBLE = "allowHrChangeStatisticsVisible";
    private Boolean allowHrChangeStatisticsVisible;

    public static final String FIELD_ALLOW_USERS_TO_VIEW_STATISTICS = "allowUsersToViewStatistics";
    private Boolean allowUsersToViewStatistics;

    public static final String FIELD_WORKLOG_HOURS_PER_DAY_TYPE = "worklogHoursPerDayType";
    private VmWorklogHoursPerDayType worklogHoursPerDayType;

    // Builds the bean from a stored model: the project is wrapped in a new ProjectBean, the fire
    // time is turned into a string, and every other value is taken over unchanged. model must not
    // be null, since its getters are called directly.
    public GeneralConfigurationBean(ConfigurationModel model) {
        this.id = model.getId();
        this.done = model.getDone();
        this.project = new ProjectBean(model.getProject());
        this.jobTime = model.getJobTime();
        // The null check keeps null away from DateConverter; the empty string then marks a missing
        // fire time.
        this.jobLastFireTime = model.getJobLastFireTime() == null ? "" : DateConverter.toString(model.getJobLastFireTime());
        this.showUserPickerWarning = model.getShowUserPickerWarning();
        this.daysBeforeLeaveWarning = model.getDaysBeforeLeaveWarning();
        this.automaticSummary = model.getAutomaticSummary();
        this.automaticSummaryTexts = model.getAutomaticSummaryTexts();
        this.userPickerTexts = model.getUserPickerTexts();
        this.allowUsersToViewStatistics = model.getAllowUsersToViewStatistics();
        this.worklogHoursPerDayType = model.getWorklogHoursPerDayType();
        this.allowHrChangeStatisticsVisible = model.getAllowHrChangeStatisticsVisible();
    }

    // Copy constructor: only project gets a fresh ProjectBean built from the source's one, while
    // both maps are shared with bean. bean must not be null.
    public GeneralConfigurationBean(GeneralConfigurationBean bean) {
        this.id = bean.getId();
        this.done = bean.getDone();
        this.project = new ProjectBean(bean.getProject());
        this.jobTime = bean.getJobTime();
        // Already a string, so it is copied without formatting and without the null-to-empty rule;
        // a null in bean stays null.
        this.jobLastFireTime = bean.getJobLastFireTime();
        this.showUserPickerWarning = bean.getShowUserPickerWarning();
        this.daysBeforeLeaveWarning = bean.getDaysBeforeLeaveWarning();
        this.automaticSummary = bean.getAutomaticSummary();
        this.automaticSummaryTexts = bean.getAutomaticSummaryTexts();
        this.userPickerTexts = bean.getUserPickerTexts();
        this.allowUsersToViewStatistics = bean.getAllowUsersToViewStatistics();
        this.worklogHoursPerDayType = bean.getWorklogHoursPerDayType();
        this.allowHrChangeStatisticsVisible = bean.getAllowHrChangeStatisticsVisible();
    }
}
