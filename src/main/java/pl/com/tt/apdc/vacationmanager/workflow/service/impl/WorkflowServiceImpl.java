/*
 * Implements the workflow operations on vacation document issues in Jira: computing used vacation
 * days and minutes into two hidden custom fields, deleting an issue as the logged-in user, filling
 * the teams field from the reporter's team memberships, and clearing the date fields that do not
 * belong to the document's period type. Field identities are read from the plugin configuration on
 * each call. The actual writes go through CustomFieldValueUpdateService and
 * VacationDocumentIssueService. The class holds no mutable state of its own beyond the injected
 * services, so its methods need no particular call order.
 */
package pl.com.tt.apdc.vacationmanager.workflow.service.impl;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.customfield.service.CustomFieldValueUpdateService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationUsedTime;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIssueService;
import pl.com.tt.apdc.vacationmanager.workflow.service.WorkflowService;

@Named
public class WorkflowServiceImpl implements WorkflowService {

    private static final Logger log = LoggerFactory.getLogger(WorkflowServiceImpl.class);

    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final CustomFieldManager customFieldManager;
    private final ConfigurationService configurationService;
    /**
     * Resolves the vacation type from an issue type id.
     */
    private final VacationTypeFinder vacationKindFinder;
    private final UserVacationTimeService userVacationTimeService;
    private final IssueService issueService;
    private final TeamService teamService;
    private final VacationDocumentIssueService vacationDocumentIssueService;
    private final CustomFieldValueUpdateService customFieldValueUpdateService;

    @Inject
    public WorkflowServiceImpl(@ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                               @ComponentImport CustomFieldManager customFieldManager,
                               @ComponentImport IssueService issueService,
                               ConfigurationService configurationService,
                               VacationTypeFinder vacationKindFinder,
                               UserVacationTimeService userVacationTimeService,
                               TeamService teamService,
                               VacationDocumentIssueService vacationDocumentIssueService,
                               CustomFieldValueUpdateService customFieldValueUpdateService) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.customFieldManager = customFieldManager;
        this.configurationService = configurationService;
        this.vacationKindFinder = vacationKindFinder;
        this.userVacationTimeService = userVacationTimeService;
        this.issueService = issueService;
        this.teamService = teamService;
        this.vacationDocumentIssueService = vacationDocumentIssueService;
        this.customFieldValueUpdateService = customFieldValueUpdateService;
    }

    /**
     * Resolves every custom field that any period type might need, then checks that the fields
     * required by this document's period type and both hidden result fields exist. It then asks
     * UserVacationTimeService for the reporter's used time over the selected period and writes
     * days and minutes to the hidden fields. A missing vacation type throws WorkflowException to
     * the caller, whereas a missing field only logs an error and returns, leaving the hidden
     * fields untouched.
     */
    @Override
    public void updateCalculatedVacationDaysAndMinutes(VacationDocumentModel vacationDocument) {
        ConfigurationModel config = configurationService.getConfiguration();
        Issue issue = vacationDocument.getIssue();

        // These lookups serve only as configuration checks below; the used time itself is computed
        // from the selected period, not from the values of these fields.
        CustomField startDateCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.START_DATE));
        CustomField startDateTimeCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.START_DATE_TIME));
        CustomField endDateCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.END_DATE));
        CustomField endTimeMinutesCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.END_TIME_MINUTES));
        CustomField halfDayCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.HALF_DAY));
        CustomField hiddenUsedVacationDaysCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.USED_VACATION_DAYS));
        CustomField hiddenUsedVacationMinutesCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.USED_VACATION_MINUTES));

        ApplicationUser user = vacationDocument.getReporter();
        // The vacation type is looked up by the issue's type. This check runs before the field
        // checks, so an unmapped issue type throws even when fields are also missing.
        VacationTypeModel vacationKind = vacationKindFinder.getByIssueTypeId(issue.getIssueTypeId());
        if (vacationKind == null) {
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }

        // Daily periods need start and end dates, half-daily ones a start date and the half-day
        // flag, and every other type, hourly included, a start date-time and end-time minutes.
        if (isPeriodDaily(vacationDocument)) {
            if (startDateCf == null) {
                log.error("Start Date custom field is not configured.");
                return;
            }
            if (endDateCf == null) {
                log.error("End Date custom field is not configured.");
                return;
            }
        } else if (isPeriodHalfDaily(vacationDocument)) {
            if (startDateCf == null) {
                log.error("Start Date custom field is not configured.");
                return;
            }
            if (halfDayCf == null) {
                log.error("Half Day custom field is not configured.");
                return;
            }
        } else {
            if (startDateTimeCf == null) {
                log.error("Start Date Time custom field is not configured.");
                return;
            }
            if (endTimeMinutesCf == null) {
                log.error("End Time Minutes custom field is not configured.");
                return;
            }
        }
        // The two hidden result fields are needed whatever the period type.
        if (hiddenUsedVacationDaysCf == null) {
            log.error("Hidden custom field for calculated vacation days is not configured.");
            return;
        }
        if (hiddenUsedVacationMinutesCf == null) {
            log.error("Hidden custom field for calculated vacation minutes is not configured.");
            return;
        }

        VacationUsedTime usedTime = userVacationTimeService.calculateVacationUsedTime(user, vacationKind, vacationDocument.getSelectedPeriod());
        BigDecimal days = usedTime.getDays();
        long minutes = usedTime.getMinutes();

        // Both values are stored as doubles, so fractional days survive. For example, days 1.5 and
        // minutes 720 are written as 1.5 and 720.0.
        customFieldValueUpdateService.updateCustomFieldValue(issue, hiddenUsedVacationDaysCf, days.doubleValue());
        customFieldValueUpdateService.updateCustomFieldValue(issue, hiddenUsedVacationMinutesCf, (double) minutes);
    }

    /**
     * Reads the type from the document's selected period. clearUnnecessaryPeriodDatesFields
     * instead asks VacationDocumentIssueService for the issue's period type.
     */
    private boolean isPeriodDaily(VacationDocumentModel vacationDocument) {
        return vacationDocument.getSelectedPeriod().getType() == PeriodType.DAILY;
    }

    private boolean isPeriodHalfDaily(VacationDocumentModel vacationDocument) {
        return vacationDocument.getSelectedPeriod().getType() == PeriodType.HALF_DAILY;
    }

    /**
     * Deletes the issue on behalf of the currently logged-in user; a null issue is ignored. Jira's
     * issue service requires the validation result from validateDelete to be passed to delete.
     * When validation fails, nothing is deleted and nothing is logged.
     */
    @Override
    public void deleteIssue(Issue issue) {
        if (issue == null) {
            return;
        }
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        IssueService.DeleteValidationResult deleteValidationResult = issueService.validateDelete(user, issue.getId());
        if (deleteValidationResult.isValid()) {
            ErrorCollection deleteErrors = issueService.delete(user, deleteValidationResult);
            if (deleteErrors.hasAnyErrors()) {
                // A header line is logged, then one line per general error message; field-specific
                // errors held in the collection's error map are not logged here.
                log.error("Delete issue error: ");

                for (String error : deleteErrors.getErrorMessages()) {
                    log.error(error);
                }
            }
        }
    }

    @Override
    public void setTeamsCustomField(Issue issue) {
        // Runs only when the issue has a reporter. The teams field then receives every team that
        // TeamService reports for that user.
        vacationDocumentIssueService.getReporter(issue).ifPresent(reporter -> {
            List<TeamModel> teams = teamService.getAllTeamsUserIsMemberOf(reporter);
            vacationDocumentIssueService.setTeams(issue, teams);
        });
    }

    /**
     * Keeps only the date fields that belong to the issue's period type by clearing the other
     * three. For example, an HOURLY document loses start date, end date and half-day, and keeps
     * start date-time and end-time minutes.
     */
    @Override
    public void clearUnnecessaryPeriodDatesFields(Issue issue) {
        PeriodType periodType = vacationDocumentIssueService.getPeriodType(issue);
        switch (periodType) {
            case DAILY:
                clearCustomFieldValue(issue, VmField.START_DATE_TIME);
                clearCustomFieldValue(issue, VmField.END_TIME_MINUTES);
                clearCustomFieldValue(issue, VmField.HALF_DAY);
                break;
            case HALF_DAILY:
                clearCustomFieldValue(issue, VmField.END_DATE);
                clearCustomFieldValue(issue, VmField.START_DATE_TIME);
                clearCustomFieldValue(issue, VmField.END_TIME_MINUTES);
                break;
            case HOURLY:
                clearCustomFieldValue(issue, VmField.START_DATE);
                clearCustomFieldValue(issue, VmField.END_DATE);
                clearCustomFieldValue(issue, VmField.HALF_DAY);
                break;
            // Any other period type only produces a warning and leaves every field as it is.
            default:
                log.warn("unsupported vacation document period type {" + periodType + "} while clearing unnecessary period date fields");
        }
    }

    /**
     * Takes the field object straight from the configuration model rather than resolving an id
     * through CustomFieldManager, as updateCalculatedVacationDaysAndMinutes does.
     */
    private void clearCustomFieldValue(Issue issue, VmField vmField) {
        CustomField field = configurationService.getConfiguration().getField(vmField);
        customFieldValueUpdateService.clearCustomFieldValue(issue, field);
    }
}
