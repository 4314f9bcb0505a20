/*
 * Holds the vacation manager's configuration for the rest of the code to read. One of the two
 * static builder methods starts a Lombok builder, either filled from a stored ConfigurationEntity
 * or with blank collections and default settings. The caller then sets done and calls build(),
 * which runs the package-private constructor. That constructor snapshots every map and list, so
 * the model shares no collection with the builder or the entity. Id and text getters answer from
 * those snapshots, while the project, group, custom field and default scheme getters call the
 * injected managers and services on every call.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;

import java.beans.ConstructorProperties;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmWorklogHoursPerDayType;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

/**
 * Immutable view of the stored configuration (the first ConfigurationEntity row), read back with the
 * inverse of ConfigurationDAO's mapping. Jira objects (project, group, custom fields) and the default
 * schemes are looked up when asked for, so a deleted one gives null.
 *
 * Built without an entity, the model is "not done": no project, empty maps and lists, and the
 * entity's column defaults for the settings the callers unbox (automatic summary and user picker
 * warning on, 7 days before leave warning, statistics visibility off). The same defaults fill a
 * stored row whose column is null. Values without a default (job time, last fire time, default
 * scheme ids, worklog hours type) stay null.
 *
 * Map and list getters return copies, so a caller changing them never changes the model.
 */
@ToString
public class ConfigurationModel {

    /**
     * These defaults serve both factories: the blank builder sets them directly, and the entity
     * builder uses them through orDefault when a column is null. Changing one value therefore
     * changes both the unconfigured state and the reading of null columns.
     */
    static final boolean DEFAULT_AUTOMATIC_SUMMARY = true;
    static final boolean DEFAULT_SHOW_USER_PICKER_WARNING = true;
    static final int DEFAULT_DAYS_BEFORE_LEAVE_WARNING = 7;
    static final boolean DEFAULT_ALLOW_HR_CHANGE_STATISTICS_VISIBLE = false;
    static final boolean DEFAULT_ALLOW_USERS_TO_VIEW_STATISTICS = false;

    /**
     * Used only by the two ...IdsString getters to join ids; reading the stored column goes
     * through CollectionUtils.stringToList instead.
     */
    private static final String STATUS_IDS_DELIMITER = ",";

    /**
     * Null for a model from the blank builder, which never sets an id.
     */
    @Getter
    private final Integer id;
    /**
     * Kept as a wrapper, so the Lombok getter getDone() can return null; isDone() below maps null
     * to false.
     */
    @Getter
    private final Boolean done;
    /**
     * Parsed from the entity's String column by toProjectId; null when that column is blank and in
     * the blank model.
     */
    @Getter
    private final Long projectId;
    /**
     * From a stored row only the HR entry can be present, and only when its trimmed group id is
     * non-blank.
     */
    private final Map<VmGroup, String> groups;
    /**
     * Like the other maps, this holds an unmodifiable HashMap copy; a key is present only when its
     * column was non-null.
     */
    private final Map<VmField, Long> fields;
    private final Map<VmScheme, Long> schemes;
    private final Map<VmOption, Long> optionIds;
    /**
     * When read from a row, the ids are trimmed and contain no empty entries; see toStatusIds.
     */
    private final List<String> documentStatusesApprovedIds;
    private final List<String> documentStatusesClosedIds;
    /**
     * Copied from the row as is, with no default, so it stays null until a job time is stored.
     */
    @Getter
    private final Integer jobTime;
    /**
     * Converted by DateConverter.toLocalDate from the stored value.
     */
    @Getter
    private final LocalDate jobLastFireTime;
    /**
     * Non-null from both factories because of the defaults, but a builder filled by hand can leave
     * it null, and the getter would then return null.
     */
    @Getter
    private final Boolean showUserPickerWarning;
    @Getter
    private final Integer daysBeforeLeaveWarning;
    @Getter
    private final Boolean automaticSummary;
    private final Map<PeriodType, String> automaticSummaryTexts;
    private final Map<UserPickerLeaveMessageType, String> userPickerTexts;
    /**
     * Holds only the id; getDefaultHolidayScheme resolves it to a model through the service.
     */
    @Getter
    private final Integer defaultHolidaySchemeId;
    @Getter
    private final Integer defaultWorkweekSchemeId;
    @Getter
    private final Boolean allowHrChangeStatisticsVisible;
    @Getter
    private final Boolean allowUsersToViewStatistics;
    /**
     * Passed through from the row unchanged; the blank builder leaves it null.
     */
    @Getter
    private final VmWorklogHoursPerDayType worklogHoursPerDayType;

    /**
     * The managers and services are left out of toString; the model reads them only to resolve ids
     * into Jira objects and scheme models.
     */
    @ToString.Exclude
    private final ProjectManager projectManager;
    @ToString.Exclude
    private final GroupManager groupManager;
    @ToString.Exclude
    private final CustomFieldManager customFieldManager;
    @ToString.Exclude
    private final HolidaySchemeService holidaySchemeService;
    @ToString.Exclude
    private final WorkweekSchemeService workweekSchemeService;

    /**
     * Starts a builder filled from the stored row. The caller still sets done. The options manager
     * is taken for symmetry with the other factory; nothing in the model reads options.
     */
    public static ConfigurationModelBuilder builder(ConfigurationEntity entity,
                                                    ProjectManager projectManager,
                                                    GroupManager groupManager,
                                                    CustomFieldManager customFieldManager,
                                                    HolidaySchemeService holidaySchemeService,
                                                    WorkweekSchemeService workweekSchemeService,
                                                    OptionsManager optionsManager) {
        Map<VmGroup, String> groups = new EnumMap<>(VmGroup.class);
        // trimToNull turns a blank stored id such as "  " into null, so no HR entry is added and
        // getGroupName returns null rather than a blank name.
        putIfNotNull(groups, VmGroup.HR, StringUtils.trimToNull(entity.getHrGroupId()));

        // putIfNotNull leaves out a key whose column is null, so an unconfigured field is absent
        // from the map and not mapped to null.
        Map<VmField, Long> fields = new EnumMap<>(VmField.class);
        putIfNotNull(fields, VmField.CHART, entity.getChartCfId());
        putIfNotNull(fields, VmField.PERIOD_TYPE, entity.getPeriodTypeCfId());
        putIfNotNull(fields, VmField.START_DATE, entity.getStartDateCfId());
        putIfNotNull(fields, VmField.END_DATE, entity.getEndDateCfId());
        putIfNotNull(fields, VmField.START_DATE_TIME, entity.getStartDateTimeCfId());
        putIfNotNull(fields, VmField.END_TIME_MINUTES, entity.getEndTimeMinutesCfId());
        putIfNotNull(fields, VmField.HALF_DAY, entity.getHalfDayCfId());
        putIfNotNull(fields, VmField.SUPERVISOR, entity.getSupervisorCfId());
        // Here the enum names differ from the column names: SUBSTITUTE comes from the coverage
        // person column, and the used vacation days and minutes come from the calculated columns.
        putIfNotNull(fields, VmField.SUBSTITUTE, entity.getCoveragePersonCfId());
        putIfNotNull(fields, VmField.USED_VACATION_DAYS, entity.getCalculatedDaysCfId());
        putIfNotNull(fields, VmField.USED_VACATION_MINUTES, entity.getCalculatedMinutesCfId());
        putIfNotNull(fields, VmField.TEAMS, entity.getTeamsCfId());
        putIfNotNull(fields, VmField.COMMENT, entity.getCommentCfId());

        Map<VmScheme, Long> schemes = new EnumMap<>(VmScheme.class);
        putIfNotNull(schemes, VmScheme.FIELD_CONFIG_SCHEME, entity.getFieldConfigSchemeId());
        putIfNotNull(schemes, VmScheme.ISSUE_TYPE_SCREEN_SCHEME, entity.getIssueTypeScreenSchemeId());
        putIfNotNull(schemes, VmScheme.FIELD_SCREEN_SCHEME, entity.getFieldScreenSchemeId());
        putIfNotNull(schemes, VmScheme.FIELD_LAYOUT, entity.getFieldLayoutId());
        putIfNotNull(schemes, VmScheme.FIELD_LAYOUT_SCHEME, entity.getFieldLayoutSchemeId());

        Map<VmOption, Long> optionIds = new EnumMap<>(VmOption.class);
        putIfNotNull(optionIds, VmOption.PERIOD_TYPE_DAILY, entity.getPeriodTypeDailyOptionId());
        putIfNotNull(optionIds, VmOption.PERIOD_TYPE_HALF_DAILY, entity.getPeriodTypeHalfDayOptionId());
        putIfNotNull(optionIds, VmOption.PERIOD_TYPE_HOURLY, entity.getPeriodTypeHourlyOptionId());
        putIfNotNull(optionIds, VmOption.HALF_DAY_AM, entity.getHalfDayAmOptionId());
        putIfNotNull(optionIds, VmOption.HALF_DAY_PM, entity.getHalfDayPmOptionId());

        // Unlike the group id, these texts are not trimmed, so an empty stored text is kept as an
        // entry with the value "".
        Map<PeriodType, String> automaticSummaryTexts = new EnumMap<>(PeriodType.class);
        putIfNotNull(automaticSummaryTexts, PeriodType.DAILY, entity.getAutomaticSummaryText());
        putIfNotNull(automaticSummaryTexts, PeriodType.HALF_DAILY, entity.getAutomaticSummaryTextHalfday());
        putIfNotNull(automaticSummaryTexts, PeriodType.HOURLY, entity.getAutomaticSummaryTextHourly());

        Map<UserPickerLeaveMessageType, String> userPickerTexts = new EnumMap<>(UserPickerLeaveMessageType.class);
        putIfNotNull(userPickerTexts, UserPickerLeaveMessageType.ON_LEAVE, entity.getUserPickerTextOnLeave());
        putIfNotNull(userPickerTexts, UserPickerLeaveMessageType.UPCOMING_LEAVE, entity.getUserPickerTextUpLeave());

        // done is not set in this chain, so a model built without the caller setting it has done
        // null and isDone() returns false.
        return new ConfigurationModelBuilder()
                .id(entity.getID())
                .projectId(toProjectId(entity.getProjectId()))
                .groups(groups)
                .fields(fields)
                .schemes(schemes)
                .optionIds(optionIds)
                .documentStatusesApprovedIds(toStatusIds(entity.getDocumentStatusesApprovedId()))
                .documentStatusesClosedIds(toStatusIds(entity.getDocumentStatusesClosedId()))
                .jobTime(entity.getJobTime())
                .jobLastFireTime(DateConverter.toLocalDate(entity.getJobLastFireTime()))
                .showUserPickerWarning(orDefault(entity.getShowUserPickerWarning(), DEFAULT_SHOW_USER_PICKER_WARNING))
                .daysBeforeLeaveWarning(orDefault(entity.getDaysBeforeLeaveWarning(), DEFAULT_DAYS_BEFORE_LEAVE_WARNING))
                .automaticSummary(orDefault(entity.isAutomaticSummary(), DEFAULT_AUTOMATIC_SUMMARY))
                .automaticSummaryTexts(automaticSummaryTexts)
                .userPickerTexts(userPickerTexts)
                .defaultHolidaySchemeId(entity.getDefaultHolidaySchemeId())
                .defaultWorkweekSchemeId(entity.getDefaultWorkweekSchemeId())
                .allowHrChangeStatisticsVisible(orDefault(entity.getAllowHrChangeStatsVis(), DEFAULT_ALLOW_HR_CHANGE_STATISTICS_VISIBLE))
                .allowUsersToViewStatistics(orDefault(entity.getAllowUsersViewStatistics(), DEFAULT_ALLOW_USERS_TO_VIEW_STATISTICS))
                .worklogHoursPerDayType(entity.getWorklogHoursPerDayType())
                .projectManager(projectManager)
                .groupManager(groupManager)
                .customFieldManager(customFieldManager)
                .holidaySchemeService(holidaySchemeService)
                .workweekSchemeService(workweekSchemeService);
    }

    /**
     * Starts a builder for the state with nothing stored. The caller still sets done.
     */
    public static ConfigurationModelBuilder builder(ProjectManager projectManager,
                                                    GroupManager groupManager,
                                                    CustomFieldManager customFieldManager,
                                                    HolidaySchemeService holidaySchemeService,
                                                    WorkweekSchemeService workweekSchemeService,
                                                    OptionsManager optionsManager) {
        // id, projectId, jobTime, jobLastFireTime, both default scheme ids and the worklog type
        // are left unset and so end up null. The empty collections passed here would also result
        // from passing nothing, because the constructor turns null into empty.
        return new ConfigurationModelBuilder()
                .groups(new EnumMap<>(VmGroup.class))
                .fields(new EnumMap<>(VmField.class))
                .schemes(new EnumMap<>(VmScheme.class))
                .optionIds(new EnumMap<>(VmOption.class))
                .documentStatusesApprovedIds(new ArrayList<>())
                .documentStatusesClosedIds(new ArrayList<>())
                .showUserPickerWarning(DEFAULT_SHOW_USER_PICKER_WARNING)
                .daysBeforeLeaveWarning(DEFAULT_DAYS_BEFORE_LEAVE_WARNING)
                .automaticSummary(DEFAULT_AUTOMATIC_SUMMARY)
                .automaticSummaryTexts(new EnumMap<>(PeriodType.class))
                .userPickerTexts(new EnumMap<>(UserPickerLeaveMessageType.class))
                .allowHrChangeStatisticsVisible(DEFAULT_ALLOW_HR_CHANGE_STATISTICS_VISIBLE)
                .allowUsersToViewStatistics(DEFAULT_ALLOW_USERS_TO_VIEW_STATISTICS)
                .projectManager(projectManager)
                .groupManager(groupManager)
                .customFieldManager(customFieldManager)
                .holidaySchemeService(holidaySchemeService)
                .workweekSchemeService(workweekSchemeService);
    }

    @Builder
    @ConstructorProperties({"id", "done", "projectId", "groups", "fields", "schemes", "optionIds",
            "documentStatusesApprovedIds", "documentStatusesClosedIds", "jobTime", "jobLastFireTime",
            "showUserPickerWarning", "daysBeforeLeaveWarning", "automaticSummary", "automaticSummaryTexts",
            "userPickerTexts", "defaultHolidaySchemeId", "defaultWorkweekSchemeId",
            "allowHrChangeStatisticsVisible", "allowUsersToViewStatistics", "worklogHoursPerDayType",
            "projectManager", "groupManager", "customFieldManager", "holidaySchemeService",
            "workweekSchemeService"})
    ConfigurationModel(Integer id,
                       Boolean done,
                       Long projectId,
                       Map<VmGroup, String> groups,
                       Map<VmField, Long> fields,
                       Map<VmScheme, Long> schemes,
                       Map<VmOption, Long> optionIds,
                       List<String> documentStatusesApprovedIds,
                       List<String> documentStatusesClosedIds,
                       Integer jobTime,
                       LocalDate jobLastFireTime,
                       Boolean showUserPickerWarning,
                       Integer daysBeforeLeaveWarning,
                       Boolean automaticSummary,
                       Map<PeriodType, String> automaticSummaryTexts,
                       Map<UserPickerLeaveMessageType, String> userPickerTexts,
                       Integer defaultHolidaySchemeId,
                       Integer defaultWorkweekSchemeId,
                       Boolean allowHrChangeStatisticsVisible,
                       Boolean allowUsersToViewStatistics,
                       VmWorklogHoursPerDayType worklogHoursPerDayType,
                       ProjectManager projectManager,
                       GroupManager groupManager,
                       CustomFieldManager customFieldManager,
                       HolidaySchemeService holidaySchemeService,
                       WorkweekSchemeService workweekSchemeService) {
        this.id = id;
        this.done = done;
        this.projectId = projectId;
        // copyOrEmpty turns null into an empty map and copies anything else. As a result, later
        // changes to the map the builder was given never reach the model.
        this.groups = copyOrEmpty(groups);
        this.fields = copyOrEmpty(fields);
        this.schemes = copyOrEmpty(schemes);
        this.optionIds = copyOrEmpty(optionIds);
        this.documentStatusesApprovedIds = copyOrEmpty(documentStatusesApprovedIds);
        this.documentStatusesClosedIds = copyOrEmpty(documentStatusesClosedIds);
        this.jobTime = jobTime;
        this.jobLastFireTime = jobLastFireTime;
        this.showUserPickerWarning = showUserPickerWarning;
        this.daysBeforeLeaveWarning = daysBeforeLeaveWarning;
        this.automaticSummary = automaticSummary;
        this.automaticSummaryTexts = copyOrEmpty(automaticSummaryTexts);
        this.userPickerTexts = copyOrEmpty(userPickerTexts);
        this.defaultHolidaySchemeId = defaultHolidaySchemeId;
        this.defaultWorkweekSchemeId = defaultWorkweekSchemeId;
        this.allowHrChangeStatisticsVisible = allowHrChangeStatisticsVisible;
        this.allowUsersToViewStatistics = allowUsersToViewStatistics;
        this.worklogHoursPerDayType = worklogHoursPerDayType;
        this.projectManager = projectManager;
        this.groupManager = groupManager;
        this.customFieldManager = customFieldManager;
        this.holidaySchemeService = holidaySchemeService;
        this.workweekSchemeService = workweekSchemeService;
    }

    /**
     * True only when the configuration is stored (done set to true by the builder's caller).
     */
    public boolean isDone() {
        // Boolean.TRUE.equals also handles a null done, which a builder left without done
        // produces.
        return Boolean.TRUE.equals(done);
    }

    /**
     * The configured project, or null when none is configured or Jira no longer has it.
     */
    public Project getProject() {
        // This looks the project up on every call with no caching. For example, if projectId is
        // 10000 and that project has been deleted, getProjectObj yields null.
        return projectId == null ? null : projectManager.getProjectObj(projectId);
    }

    /**
     * The key of the configured project, or null when getProject() is null.
     */
    public String getProjectKey() {
        // The project is resolved once, so the null check and getKey use the same object.
        Project project = getProject();
        return project == null ? null : project.getKey();
    }

    public Map<VmGroup, String> getGroups() {
        // This returns a fresh mutable EnumMap on every call. It iterates in enum declaration
        // order, unlike the internal HashMap.
        return toEnumMap(groups, VmGroup.class);
    }

    /**
     * The configured group name, or null when that group type is not configured.
     */
    public String getGroupName(VmGroup group) {
        return groups.get(group);
    }

    /**
     * The configured Jira group, or null when it is not configured or Jira no longer has it.
     */
    public Group getGroup(VmGroup group) {
        String groupName = groups.get(group);
        // The group is resolved by name on every call, so a renamed or removed group gives null
        // here even though getGroupName still returns the stored name.
        return groupName == null ? null : groupManager.getGroup(groupName);
    }

    public Map<VmField, Long> getFields() {
        return toEnumMap(fields, VmField.class);
    }

    /**
     * The configured custom field id, or null when the field is not configured.
     */
    public Long getFieldId(VmField field) {
        return fields.get(field);
    }

    /**
     * The configured Jira custom field, or null when it is not configured or Jira no longer has it.
     */
    public CustomField getField(VmField field) {
        Long fieldId = fields.get(field);
        // The field is looked up by its numeric id on each call.
        return fieldId == null ? null : customFieldManager.getCustomFieldObject(fieldId);
    }

    public Map<VmScheme, Long> getSchemes() {
        return toEnumMap(schemes, VmScheme.class);
    }

    public Long getSchemeId(VmScheme scheme) {
        // Scheme and option ids are only stored and returned; no getter here resolves them to Jira
        // objects.
        return schemes.get(scheme);
    }

    public Map<VmOption, Long> getOptionIds() {
        return toEnumMap(optionIds, VmOption.class);
    }

    public Long getOptionId(VmOption option) {
        return optionIds.get(option);
    }

    public List<String> getDocumentStatusesApprovedIds() {
        // The copy is mutable, but the internal list is not affected by changes to it.
        return new ArrayList<>(documentStatusesApprovedIds);
    }

    public List<String> getDocumentStatusesClosedIds() {
        return new ArrayList<>(documentStatusesClosedIds);
    }

    /**
     * The approved status ids joined with commas, e.g. "10001,10002", as used inside a JQL "in (...)".
     */
    public String getDocumentStatusesApprovedIdsString() {
        // An empty list joins to the empty string "".
        return String.join(STATUS_IDS_DELIMITER, documentStatusesApprovedIds);
    }

    /**
     * The closed status ids joined with commas, e.g. "10003", as used inside a JQL "in (...)".
     */
    public String getDocumentStatusesClosedIdsString() {
        return String.join(STATUS_IDS_DELIMITER, documentStatusesClosedIds);
    }

    public Map<PeriodType, String> getAutomaticSummaryTexts() {
        return toEnumMap(automaticSummaryTexts, PeriodType.class);
    }

    public String getAutomaticSummaryText(PeriodType periodType) {
        return automaticSummaryTexts.get(periodType);
    }

    public Map<UserPickerLeaveMessageType, String> getUserPickerTexts() {
        return toEnumMap(userPickerTexts, UserPickerLeaveMessageType.class);
    }

    public String getUserPickerText(UserPickerLeaveMessageType type) {
        return userPickerTexts.get(type);
    }

    /**
     * The default holiday scheme, or null when none is configured or it no longer exists.
     */
    public HolidaySchemeModel getDefaultHolidayScheme() {
        // getById returns an Optional, which orElse(null) flattens into the null described above.
        // The lookup runs on every call.
        return defaultHolidaySchemeId == null ? null : holidaySchemeService.getById(defaultHolidaySchemeId).orElse(null);
    }

    /**
     * The default workweek scheme, or null when none is configured or it no longer exists.
     */
    public WorkweekSchemeModel getDefaultWorkweekScheme() {
        // This works the same way as getDefaultHolidayScheme, through the workweek scheme service.
        return defaultWorkweekSchemeId == null ? null : workweekSchemeService.getById(defaultWorkweekSchemeId).orElse(null);
    }

    /**
     * The project id column holds the id as a String; blank means no project.
     */
    private static Long toProjectId(String projectId) {
        // The value is trimmed before parsing, so " 10000 " gives 10000L. A non-numeric value such
        // as "abc" makes Long.valueOf throw NumberFormatException, which escapes from the entity
        // builder.
        return StringUtils.isBlank(projectId) ? null : Long.valueOf(projectId.trim());
    }

    /**
     * Reverses CollectionUtils.listToString, dropping the blank entries an empty column gives.
     */
    private static List<String> toStatusIds(String statusIds) {
        // Each entry is trimmed first and empty entries are dropped after that. For example,
        // entries [" 10001", ""] become ["10001"].
        return CollectionUtils.stringToList(statusIds).stream()
                .map(String::trim)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toList());
    }

    private static <T> T orDefault(T value, T defaultValue) {
        // The default is used only when the value is null, so a stored false or 0 is kept. For
        // example, a daysBeforeLeaveWarning of 0 stays 0, while null becomes 7.
        return Optional.ofNullable(value).orElse(defaultValue);
    }

    private static <K, V> void putIfNotNull(Map<K, V> map, K key, V value) {
        // Skipping null keeps a missing column out of the map, so containsKey on the copies
        // reflects which values were actually stored.
        if (value != null) {
            map.put(key, value);
        }
    }

    private static <K extends Enum<K>, V> Map<K, V> toEnumMap(Map<K, V> map, Class<K> keyType) {
        // EnumMap needs the key class because its map argument may be empty, and it gives callers
        // a stable key order.
        Map<K, V> copy = new EnumMap<>(keyType);
        copy.putAll(map);
        return copy;
    }

    private static <K, V> Map<K, V> copyOrEmpty(Map<K, V> map) {
        // The HashMap copy is wrapped as unmodifiable, so the model's own getters cannot change it
        // either. A null map becomes the shared empty map.
        return map == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(map));
    }

    private static <T> List<T> copyOrEmpty(List<T> list) {
        // This is the list counterpart: null becomes an empty list, and anything else becomes an
        // unmodifiable copy in the original order.
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
    }
}
