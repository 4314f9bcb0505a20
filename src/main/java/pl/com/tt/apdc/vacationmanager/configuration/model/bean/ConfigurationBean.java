/*
 * A transfer object that carries one project's vacation manager configuration as XML through JAXB:
 * group names, field, scheme and option ids, approved and closed document status ids, the job
 * schedule, warning and summary texts, statistics visibility flags and the worklog hours type. It
 * is built either from a ConfigurationModel or as a copy of another bean. Lombok generates the
 * accessors, equals, hashCode, toString and the no-argument constructor that JAXB uses when
 * reading XML.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmWorklogHoursPerDayType;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

/**
 * With field access, JAXB requires every non-static field to appear in propOrder and fixes the XML
 * element order from it, so a new field must be added to that list too, or building the JAXB
 * context fails.
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = "ConfigurationBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"id", "done", "projectId",
        "groups", "fields", "schemes", "options",
        "automaticSummary", "automaticSummaryTexts",
        "userPickerTexts",
        "documentStatusesApprovedIds", "documentStatusesClosedIds",
        "jobTime", "jobLastFireTime",
        "showUserPickerWarning", "daysBeforeLeaveWarning",
        "defaultHolidaySchemeId", "defaultWorkweekSchemeId",
        "allowUsersToViewStatistics", "allowHrChangeStatisticsVisible",
        "worklogHoursPerDayType"})
public class ConfigurationBean {

    // These constants hold the exact names of the two statistics flag fields, so they must change
    // together with those fields.
    public static final String FIELD_ALLOW_USERS_TO_VIEW_STATISTICS = "allowUsersToViewStatistics";
    public static final String FIELD_ALLOW_HR_CHANGE_STATISTICS_VISIBLE = "allowHrChangeStatisticsVisible";

    private Integer id;
    private Boolean done;
    private Long projectId;
    // Collections start empty so that a bean made by the no-argument constructor, for example by
    // JAXB, has no null maps or lists.
    private Map<VmGroup, String> groups = new HashMap<>();
    private Map<VmField, Long> fields = new HashMap<>();
    private Map<VmScheme, Long> schemes = new HashMap<>();
    private Map<VmOption, Long> options = new HashMap<>();
    // The default instance is a LinkedList, but both constructors replace it with an ArrayList.
    private List<String> documentStatusesApprovedIds = new LinkedList<>();
    private List<String> documentStatusesClosedIds = new LinkedList<>();
    private Integer jobTime;
    // Stored as java.util.Date so JAXB can marshal it without an adapter.
    private Date jobLastFireTime;
    private Boolean showUserPickerWarning;
    private Integer daysBeforeLeaveWarning;
    private Boolean automaticSummary;
    private Map<PeriodType, String> automaticSummaryTexts = new HashMap<>();
    private Map<UserPickerLeaveMessageType, String> userPickerTexts = new HashMap<>();
    private Integer defaultHolidaySchemeId;
    private Integer defaultWorkweekSchemeId;
    private Boolean allowHrChangeStatisticsVisible;
    private Boolean allowUsersToViewStatistics;
    private VmWorklogHoursPerDayType worklogHoursPerDayType;

    // Maps and status lists are copied into new collections, so adding to or removing from them in
    // the bean leaves the model's collections unchanged. There is no null check here: if the model
    // returns a null collection, the HashMap or ArrayList copy constructor throws
    // NullPointerException.
    public ConfigurationBean(ConfigurationModel configurationModel) {
        id = configurationModel.getId();
        done = configurationModel.getDone();
        projectId = configurationModel.getProjectId();
        groups = new HashMap<>(configurationModel.getGroups());
        fields = new HashMap<>(configurationModel.getFields());
        schemes = new HashMap<>(configurationModel.getSchemes());
        options = new HashMap<>(configurationModel.getOptionIds());
        documentStatusesApprovedIds = new ArrayList<>(configurationModel.getDocumentStatusesApprovedIds());
        documentStatusesClosedIds = new ArrayList<>(configurationModel.getDocumentStatusesClosedIds());
        jobTime = configurationModel.getJobTime();
        // The model keeps this time in a different type, and DateConverter turns it into a Date
        // for XML.
        jobLastFireTime = DateConverter.toDate(configurationModel.getJobLastFireTime());
        showUserPickerWarning = configurationModel.getShowUserPickerWarning();
        daysBeforeLeaveWarning = configurationModel.getDaysBeforeLeaveWarning();
        automaticSummary = configurationModel.getAutomaticSummary();
        // Unlike the maps above, these two texts maps are assigned directly, so the bean shares
        // whatever map instances the model's getters return.
        automaticSummaryTexts = configurationModel.getAutomaticSummaryTexts();
        userPickerTexts = configurationModel.getUserPickerTexts();
        defaultHolidaySchemeId = configurationModel.getDefaultHolidaySchemeId();
        defaultWorkweekSchemeId = configurationModel.getDefaultWorkweekSchemeId();
        allowUsersToViewStatistics = configurationModel.getAllowUsersToViewStatistics();
        allowHrChangeStatisticsVisible = configurationModel.getAllowHrChangeStatisticsVisible();
        worklogHoursPerDayType = configurationModel.getWorklogHoursPerDayType();
    }

    // Each collection is null-checked and replaced with a new empty one. A copy therefore never
    // holds null collections, even when the source's were set to null through setters. Scalar
    // fields are copied by value or reference as they are.
    public ConfigurationBean(ConfigurationBean configurationModel) {
        id = configurationModel.getId();
        done = configurationModel.getDone();
        projectId = configurationModel.getProjectId();
        groups = configurationModel.getGroups() != null ? new HashMap<>(configurationModel.getGroups()) : new HashMap<>();
        fields = configurationModel.getFields() != null ? new HashMap<>(configurationModel.getFields()) : new HashMap<>();
        schemes = configurationModel.getSchemes() != null ? new HashMap<>(configurationModel.getSchemes()) : new HashMap<>();
        options = configurationModel.getOptions() != null ? new HashMap<>(configurationModel.getOptions()) : new HashMap<>();
        documentStatusesApprovedIds = configurationModel.getDocumentStatusesApprovedIds() != null ? new ArrayList<>(configurationModel.getDocumentStatusesApprovedIds()) : new ArrayList<>();
        documentStatusesClosedIds = configurationModel.getDocumentStatusesClosedIds() != null ? new ArrayList<>(configurationModel.getDocumentStatusesClosedIds()) : new ArrayList<>();
        jobTime = configurationModel.getJobTime();
        // The Date is mutable and is shared with the source bean, so changing it through one bean
        // changes it for the other.
        jobLastFireTime = configurationModel.getJobLastFireTime();
        showUserPickerWarning = configurationModel.getShowUserPickerWarning();
        daysBeforeLeaveWarning = configurationModel.getDaysBeforeLeaveWarning();
        automaticSummary = configurationModel.getAutomaticSummary();
        // Here the texts maps are copied, unlike in the model constructor, so the copy and the
        // source can be edited independently.
        automaticSummaryTexts = configurationModel.getAutomaticSummaryTexts() != null ? new HashMap<>(configurationModel.getAutomaticSummaryTexts()) : new HashMap<>();
        userPickerTexts = configurationModel.getUserPickerTexts() != null ? new HashMap<>(configurationModel.getUserPickerTexts()) : new HashMap<>();
        defaultHolidaySchemeId = configurationModel.getDefaultHolidaySchemeId();
        defaultWorkweekSchemeId = configurationModel.getDefaultWorkweekSchemeId();
        allowHrChangeStatisticsVisible = configurationModel.getAllowHrChangeStatisticsVisible();
        allowUsersToViewStatistics = configurationModel.getAllowUsersToViewStatistics();
        worklogHoursPerDayType = configurationModel.getWorklogHoursPerDayType();
    }
}
