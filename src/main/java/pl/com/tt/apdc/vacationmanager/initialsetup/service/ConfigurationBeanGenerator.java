/*
 * Assembles a ConfigurationBean from the results of the earlier setup steps (workflow, screens,
 * custom fields, issue type and workdays schemes) plus the project and its ProjectBean, copying
 * their ids into enum-keyed maps and filling fixed defaults and translated texts. The single
 * generate method reads each result in turn and builds a fresh bean on every call. Two
 * comma-separated property values decide which workflow statuses count as approved or closed, by
 * name. The field and option lookups expect the custom fields result to hold every VmField and
 * VmOption key they read; a missing key ends in a NullPointerException, and the bean is never
 * returned half-filled.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmWorklogHoursPerDayType;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition.CustomFieldsDefinitionResult;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.ScreenDefinition.ScreenDescriptionResult;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.WorkflowDefinition.WorkflowDefinitionResult;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.ProjectBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueTypeService.IssueTypeCreationResult;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.WorkdaysSchemeService.WorkdaysSchemeResult;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

/**
 * Service responsible for generating the ConfigurationBean object
 */
@Named
public class ConfigurationBeanGenerator {

    /**
     * Comma-separated status names injected from the plugin properties. They are split on every
     * call to generate and compared case-insensitively with workflow status names. Entries are not
     * trimmed, so a space after a comma becomes part of the name and that entry no longer matches.
     */
    @Value("${vacationmanager.property.workflow.statuses.approved}")
    private String statusesApproved;
    /**
     * Same format and matching rules as statusesApproved, used to collect the ids of closed
     * statuses.
     */
    @Value("${vacationmanager.property.workflow.statuses.closed}")
    private String statusesClosed;
    /**
     * Supplies the localized default texts stored in the bean.
     */
    private final I18nHelper i18nHelper;

    @Inject
    public ConfigurationBeanGenerator(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    /**
     * Generate ConfigurationBean
     *
     * @param project                      project
     * @param projectBean                  project bean
     * @param workflowResult               workflow result
     * @param screenDescriptionResult      screen description result
     * @param customFieldsDefinitionResult custom fields definition result
     * @param issueTypeResult              issue type creation result
     * @param workdaysSchemeResult         workdays scheme result
     * @return generated configuration bean
     */
    public ConfigurationBean generate(Project project,
                                      ProjectBean projectBean,
                                      WorkflowDefinitionResult workflowResult,
                                      ScreenDescriptionResult screenDescriptionResult,
                                      CustomFieldsDefinitionResult customFieldsDefinitionResult,
                                      IssueTypeCreationResult issueTypeResult,
                                      WorkdaysSchemeResult workdaysSchemeResult) {
        ConfigurationBean configurationBean = new ConfigurationBean();

        // The done flag stays false while the bean is being filled and is switched to true only
        // after every value below has been set.
        configurationBean.setDone(false);

        Map<VmGroup, String> groups = new HashMap<>();
        // Only the HR group is mapped here, and the value is taken from the project bean exactly
        // as given.
        groups.put(VmGroup.HR, projectBean.getGroupHr());
        configurationBean.setGroups(groups);

        // Both lists collect status ids, not names, in the order the workflow result returns its
        // statuses.
        List<String> statusesApprovedId = new ArrayList<>();
        List<String> statusesClosedId = new ArrayList<>();
        // Each status is tested against both lists independently, so a name present in both
        // properties adds its id to both lists. For example, with approved set to
        // "Approved,Accepted", a status named "accepted" matches the second entry and its id joins
        // statusesApprovedId. A status matching neither list is ignored.
        workflowResult.getStatuses().forEach(status -> {
            if(Arrays.stream(statusesApproved.split(",")).anyMatch(statusApproved -> statusApproved.equalsIgnoreCase(status.getName()))) {
                statusesApprovedId.add(status.getId());
            }
            if(Arrays.stream(statusesClosed.split(",")).anyMatch(statusClosed -> statusClosed.equalsIgnoreCase(status.getName()))) {
                statusesClosedId.add(status.getId());
            }
        });
        configurationBean.setDocumentStatusesApprovedIds(statusesApprovedId);
        configurationBean.setDocumentStatusesClosedIds(statusesClosedId);

        // Links the configuration to the project the setup ran for.
        configurationBean.setProjectId(project.getId());

        // Records the ids of the schemes created by the screen, custom field and issue type steps,
        // keyed by VmScheme so later code can find each one.
        Map<VmScheme, Long> schemes = new HashMap<>();
        schemes.put(VmScheme.ISSUE_TYPE_SCREEN_SCHEME, screenDescriptionResult.getIssueTypeScreenScheme().getId());
        schemes.put(VmScheme.FIELD_SCREEN_SCHEME, screenDescriptionResult.getFieldScreenScheme().getId());
        schemes.put(VmScheme.FIELD_LAYOUT, customFieldsDefinitionResult.getFieldLayout().getId());
        schemes.put(VmScheme.FIELD_LAYOUT_SCHEME, customFieldsDefinitionResult.getFieldLayoutScheme().getId());
        schemes.put(VmScheme.FIELD_CONFIG_SCHEME, issueTypeResult.getFieldConfigScheme().getId());
        configurationBean.setSchemes(schemes);

        // Each custom field is looked up by its VmField key in the definitions result and stored
        // by its numeric id. The twelve keys read here must all have been registered when the
        // field definition was built.
        Map<VmField, Long> fields = new HashMap<>();
        fields.put(VmField.CHART, customFieldsDefinitionResult.getCustomFields().get(VmField.CHART).getCustomField().getIdAsLong());
        fields.put(VmField.TEAMS, customFieldsDefinitionResult.getCustomFields().get(VmField.TEAMS).getCustomField().getIdAsLong());
        fields.put(VmField.PERIOD_TYPE, customFieldsDefinitionResult.getCustomFields().get(VmField.PERIOD_TYPE).getCustomField().getIdAsLong());
        fields.put(VmField.START_DATE, customFieldsDefinitionResult.getCustomFields().get(VmField.START_DATE).getCustomField().getIdAsLong());
        fields.put(VmField.END_DATE, customFieldsDefinitionResult.getCustomFields().get(VmField.END_DATE).getCustomField().getIdAsLong());
        fields.put(VmField.START_DATE_TIME, customFieldsDefinitionResult.getCustomFields().get(VmField.START_DATE_TIME).getCustomField().getIdAsLong());
        fields.put(VmField.END_TIME_MINUTES, customFieldsDefinitionResult.getCustomFields().get(VmField.END_TIME_MINUTES).getCustomField().getIdAsLong());
        fields.put(VmField.HALF_DAY, customFieldsDefinitionResult.getCustomFields().get(VmField.HALF_DAY).getCustomField().getIdAsLong());
        fields.put(VmField.SUPERVISOR, customFieldsDefinitionResult.getCustomFields().get(VmField.SUPERVISOR).getCustomField().getIdAsLong());
        fields.put(VmField.SUBSTITUTE, customFieldsDefinitionResult.getCustomFields().get(VmField.SUBSTITUTE).getCustomField().getIdAsLong());
        fields.put(VmField.USED_VACATION_DAYS, customFieldsDefinitionResult.getCustomFields().get(VmField.USED_VACATION_DAYS).getCustomField().getIdAsLong());
        fields.put(VmField.USED_VACATION_MINUTES, customFieldsDefinitionResult.getCustomFields().get(VmField.USED_VACATION_MINUTES).getCustomField().getIdAsLong());
        configurationBean.setFields(fields);

        // For each radio-button option, only the first created option registered under the
        // VmOption key is used (index 0). An empty option list would throw
        // IndexOutOfBoundsException.
        Map<VmOption, Long> options = new HashMap<>();
        options.put(VmOption.PERIOD_TYPE_DAILY, customFieldsDefinitionResult.getCustomFields().get(VmField.PERIOD_TYPE).getOptions().get(VmOption.PERIOD_TYPE_DAILY).get(0).getOptionId());
        options.put(VmOption.PERIOD_TYPE_HALF_DAILY, customFieldsDefinitionResult.getCustomFields().get(VmField.PERIOD_TYPE).getOptions().get(VmOption.PERIOD_TYPE_HALF_DAILY).get(0).getOptionId());
        options.put(VmOption.PERIOD_TYPE_HOURLY, customFieldsDefinitionResult.getCustomFields().get(VmField.PERIOD_TYPE).getOptions().get(VmOption.PERIOD_TYPE_HOURLY).get(0).getOptionId());
        options.put(VmOption.HALF_DAY_AM, customFieldsDefinitionResult.getCustomFields().get(VmField.HALF_DAY).getOptions().get(VmOption.HALF_DAY_AM).get(0).getOptionId());
        options.put(VmOption.HALF_DAY_PM, customFieldsDefinitionResult.getCustomFields().get(VmField.HALF_DAY).getOptions().get(VmOption.HALF_DAY_PM).get(0).getOptionId());
        configurationBean.setOptions(options);

        // Automatic summaries are on by default, with one localized template per period type.
        configurationBean.setAutomaticSummary(true);
        Map<PeriodType, String> automaticSummaryTexts = new HashMap<>();
        automaticSummaryTexts.put(PeriodType.DAILY, i18nHelper.getText("vacationmanager.initialsetup.automatic.summary.text.daily"));
        automaticSummaryTexts.put(PeriodType.HALF_DAILY, i18nHelper.getText("vacationmanager.initialsetup.automatic.summary.text.half.daily"));
        automaticSummaryTexts.put(PeriodType.HOURLY, i18nHelper.getText("vacationmanager.initialsetup.automatic.summary.text.hourly"));
        configurationBean.setAutomaticSummaryTexts(automaticSummaryTexts);

        // Localized warning texts shown by the user picker, one for users currently on leave and
        // one for upcoming leave.
        Map<UserPickerLeaveMessageType, String> userPickerWarningTexts = new HashMap<>();
        userPickerWarningTexts.put(UserPickerLeaveMessageType.ON_LEAVE, i18nHelper.getText("vacationmanager.initialsetup.user.picker.text.on.leave"));
        userPickerWarningTexts.put(UserPickerLeaveMessageType.UPCOMING_LEAVE, i18nHelper.getText("vacationmanager.initialsetup.user.picker.text.upcoming.leave"));
        configurationBean.setUserPickerTexts(userPickerWarningTexts);

        // The job starts with time 0 and a last fire time of today's date, taken from
        // LocalDate.now() in the system default time zone and converted by DateConverter.toDate.
        configurationBean.setJobTime(0);
        configurationBean.setJobLastFireTime(DateConverter.toDate(LocalDate.now()));

        // The user picker warning is on by default and starts seven days before a leave.
        configurationBean.setShowUserPickerWarning(true);
        configurationBean.setDaysBeforeLeaveWarning(7);

        // Default holiday and workweek schemes are the ones created by the workdays scheme step.
        configurationBean.setDefaultHolidaySchemeId(workdaysSchemeResult.getHolidaySchemeModel().getId());
        configurationBean.setDefaultWorkweekSchemeId(workdaysSchemeResult.getWorkweekSchemeModel().getId());
        // Users cannot view statistics by default, and worklog hours per day come from the time
        // tracking settings.
        configurationBean.setAllowUsersToViewStatistics(false);
        configurationBean.setWorklogHoursPerDayType(VmWorklogHoursPerDayType.JIRA_TIMETRACKING);

        configurationBean.setAllowHrChangeStatisticsVisible(false);

        // Set last, so a bean marked done has had every value above filled.
        configurationBean.setDone(true);

        return configurationBean;
    }
}
