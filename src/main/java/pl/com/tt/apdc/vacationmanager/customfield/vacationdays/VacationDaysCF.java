/*
 * Renders a text custom field that, besides the plain text-field parameters, gathers vacation data
 * for one vacation type and one user. getVelocityParameters first checks that the issue lies in
 * the configured vacation project and that its issue type maps to a vacation type. Only then does
 * it add field and option ids from the configuration, the vacation type with the user's info for
 * its current period, the days this issue uses, a chart id and the issue id. getConfiguration is
 * called anew on each render.
 */
package pl.com.tt.apdc.vacationmanager.customfield.vacationdays;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationKindInfo;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInfoService;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIssueService;

@Named
public class VacationDaysCF extends GenericTextCFType {
    private static final Logger log = LoggerFactory.getLogger(VacationDaysCF.class);
    /**
     * Shared by all instances and created once in the static block. It is used only to draw the
     * chart id.
     */
    private static Random rand;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final VacationDocumentIssueService vacationDocumentIssueService;
    private final VacationTypeFinder vacationKindFinder;
    private final ConfigurationService configurationService;
    private final UserVacationInfoService userVacationInfoService;

    static {
        rand = new Random();
    }

    /**
     * The persister, config manager, length validator and authentication context go to
     * GenericTextCFType. The authentication context is also kept as the fallback to the logged-in
     * user when the issue has no reporter.
     */
    @Inject
    public VacationDaysCF(@ComponentImport final CustomFieldValuePersister customFieldValuePersister,
                          @ComponentImport final GenericConfigManager genericConfigManager,
                          final VacationDocumentIssueService vacationDocumentIssueService,
                          final VacationTypeFinder vacationKindFinder,
                          final ConfigurationService configurationService,
                          @ComponentImport final TextFieldCharacterLengthValidator textFieldCharacterLengthValidator,
                          @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
                          final UserVacationInfoService userVacationInfoService) {
        super(customFieldValuePersister, genericConfigManager, textFieldCharacterLengthValidator, jiraAuthenticationContext);
        this.vacationKindFinder = vacationKindFinder;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.vacationDocumentIssueService = vacationDocumentIssueService;
        this.configurationService = configurationService;
        this.userVacationInfoService = userVacationInfoService;
    }

    @Override
    @Nonnull
    public Map<String, Object> getVelocityParameters(final Issue issue,
                                                     final CustomField field,
                                                     final FieldLayoutItem fieldLayoutItem) {
        final Map<String, Object> velocityParams = super.getVelocityParameters(issue, field, fieldLayoutItem);
        // This check must run before the populate steps. It guarantees that the issue is non-null
        // and that the finder returns a vacation type for its issue type, which
        // populateVelocityParamsWithVacationKindInfo then uses without a null check.
        if (!isIssueValidVacationDocument(issue)) {
            return velocityParams;
        }

        populateVelocityParamsFromConfiguration(velocityParams);
        populateVelocityParamsWithVacationKindInfo(issue, velocityParams);
        // An empty result from the document service is shown as 0.0 days.
        velocityParams.put("daysUsedByThisIssue", this.vacationDocumentIssueService.getUsedDays(issue).orElse(0.0));
        // A random int passed through Math.abs, drawn afresh on every render and not derived from
        // the issue.
        velocityParams.put("chartId", Math.abs(VacationDaysCF.rand.nextInt()));
        // An issue without an id has not been stored yet, and the issueId key is then left out.
        if (issue.getId() != null) {
            velocityParams.put("issueId", issue.getId());
        }

        return velocityParams;
    }

    /**
     * True only when all three hold: the issue exists, its project id equals the configured
     * project id, and its issue type id is non-empty and known to the vacation type finder. For
     * example, an issue of a mapped type in another project fails the second test and gets only
     * the plain text parameters.
     */
    private boolean isIssueValidVacationDocument(final Issue issue) {
        if (issue == null) {
            return false;
        } else if (issue.getProjectId() == null
                   || !issue.getProjectId().equals(this.configurationService.getConfiguration().getProjectId())) {
            return false;
        } else // noinspection RedundantIfStatement
            if (StringUtils.isEmpty(issue.getIssueTypeId())
                || this.vacationKindFinder.getByIssueTypeId(issue.getIssueTypeId()) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the configuration once and copies the automatic-summary setting, the ids of the
     * related custom fields, and the ids of the period-type and half-day options under fixed keys
     * for the template.
     */
    private void populateVelocityParamsFromConfiguration(final Map<String, Object> velocityParams) {
        final ConfigurationModel configuration = this.configurationService.getConfiguration();
        velocityParams.put("autoSummary", configuration.getAutomaticSummary());
        velocityParams.put("startDateCfId", configuration.getFieldId(VmField.START_DATE));
        velocityParams.put("endDateCfId", configuration.getFieldId(VmField.END_DATE));
        velocityParams.put("startDateTimeCfId", configuration.getFieldId(VmField.START_DATE_TIME));
        velocityParams.put("endTimeMinutesCfId", configuration.getFieldId(VmField.END_TIME_MINUTES));
        velocityParams.put("halfDayCfId", configuration.getFieldId(VmField.HALF_DAY));
        velocityParams.put("chartCfId", configuration.getFieldId(VmField.CHART));
        velocityParams.put("supervisorCfId", configuration.getFieldId(VmField.SUPERVISOR));
        velocityParams.put("periodTypeCfId", configuration.getFieldId(VmField.PERIOD_TYPE));
        velocityParams.put("periodTypeOptionDailyId", configuration.getOptionId(VmOption.PERIOD_TYPE_DAILY));
        velocityParams.put("periodTypeOptionHalfDailyId", configuration.getOptionId(VmOption.PERIOD_TYPE_HALF_DAILY));
        velocityParams.put("periodTypeOptionHourlyId", configuration.getOptionId(VmOption.PERIOD_TYPE_HOURLY));
        velocityParams.put("vmHalfDayAmOptionId", configuration.getOptionId(VmOption.HALF_DAY_AM));
        velocityParams.put("vmHalfDayPmOptionId", configuration.getOptionId(VmOption.HALF_DAY_PM));
    }

    private void populateVelocityParamsWithVacationKindInfo(final Issue issue, final Map<String, Object> velocityParams) {
        // The reporter known to the document service, or else the logged-in user. The vacation
        // info below is computed for this user.
        final ApplicationUser user = this.vacationDocumentIssueService.getReporter(issue)
                                                                                        .orElseGet(this.jiraAuthenticationContext::getLoggedInUser);
        final VacationTypeModel vacationKind = this.vacationKindFinder.getByIssueTypeId(issue.getIssueTypeId());
        velocityParams.put("vacationKind", vacationKind);
        velocityParams.put("vacationDocumentPeriodType", vacationKind.getVacationDocumentPeriodType().toString());

        LocalDate periodStart, periodEnd;
        // Recurring types use the period containing today, as given by their period definition.
        // Any other type gets a window from today to the fixed far-future day.
        if (vacationKind.getKindType() == VacationKindType.RECURRING) {
            final PeriodDefinitionModel periodDefinition = vacationKind.getPeriodDefinition();
            periodStart = periodDefinition.getPeriodStartDate(LocalDate.now());
            periodEnd = periodDefinition.getPeriodEndDate(LocalDate.now());
        } else {
            periodStart = LocalDate.now();
            periodEnd = maxLocalDateConvertibleToTimestamp();
        }
        // Both bounds are passed as Timestamp strings: the start at midnight of its day, the end
        // at TimeService.MAX_TIME of its day.
        velocityParams.put("periodStart", Timestamp.valueOf(periodStart.atStartOfDay()).toString());
        velocityParams.put("periodEnd", Timestamp.valueOf(periodEnd.atTime(TimeService.MAX_TIME)).toString());
        // The same start and end dates, wrapped as a daily selected period, bound the vacation
        // info query.
        velocityParams.put(
                "vacationInfo", getVacationKindInfo(issue, user, vacationKind, new SelectedPeriodDailyModel(periodStart, periodEnd)));
    }

    /**
     * Always returns the same fixed far-future day, used as the window end for non-recurring
     * vacation types.
     */
    private LocalDate maxLocalDateConvertibleToTimestamp() {
        final int year = 3000;
        final int january = 1;
        final int dayOfMonth = 1;
        return LocalDate.of(year, january, dayOfMonth);
    }

    /**
     * Chooses between two service queries depending on whether the issue already has an id.
     */
    private UserVacationKindInfo getVacationKindInfo(final Issue issue,
                                                     final ApplicationUser user,
                                                     final VacationTypeModel vacationKind,
                                                     SelectedPeriodModel selectedPeriod) {
        // if editing existing issue, don't count its days toward taken days
        if (issue.getId() != null) {
            return this.userVacationInfoService.getVacationKindInfoWithExcludedReservedDaysFromIssue(
                    user, vacationKind, selectedPeriod, issue.getId());
        } else {
            // A new issue has no id yet, so nothing of its own can be reserved and the plain query
            // is used.
            return this.userVacationInfoService.getVacationKindInfo(user, vacationKind, selectedPeriod);
        }
    }
}
