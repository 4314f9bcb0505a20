/*
 * Builds an issue's summary from a configured template and saves it, replacing each ${name}
 * placeholder with a value taken from the vacation document. The template is chosen by the
 * selected period type. updateSummary first checks that the issue type maps to a vacation type and
 * builds a draft document from the issue. It then merges three variable maps (people and issue
 * text, period and dates, reporter schemes), substitutes them into the template, cuts the result
 * to the field length limit and writes it through IssueManager without mail.
 */
package pl.com.tt.apdc.vacationmanager.workflow.service;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.UpdateIssueRequest;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.VacationManager;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentDraftModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;

@Named
public class IssueSummaryService {
	private static final Logger log = LoggerFactory.getLogger(IssueSummaryService.class);

	private final JiraAuthenticationContext jiraAuthenticationContext;
	private final IssueManager issueManager;
	private final ConfigurationService configurationService;
	/**
	 * Used only to reject issues whose issue type has no vacation type; the type it finds is not
	 * read further.
	 */
	private final VacationTypeFinder vacationKindFinder;
	private final UserVacationTimeService userVacationTimeService;
	private final VacmanUserService vacmanUserService;
	private final VacationDocumentFactory vacationDocumentFactory;
	private final I18nHelper i18nHelper;

	@Inject
	public IssueSummaryService(@ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
			@ComponentImport IssueManager issueManager, ConfigurationService configurationService,
			VacationTypeFinder vacationKindFinder, UserVacationTimeService userVacationTimeService,
			VacmanUserService vacmanUserService, VacationDocumentFactory vacationDocumentFactory,
			@ComponentImport I18nHelper i18nHelper) {
		this.jiraAuthenticationContext = jiraAuthenticationContext;
		this.issueManager = issueManager;
		this.configurationService = configurationService;
		this.vacationKindFinder = vacationKindFinder;
		this.userVacationTimeService = userVacationTimeService;
		this.vacmanUserService = vacmanUserService;
		this.vacationDocumentFactory = vacationDocumentFactory;
		this.i18nHelper = i18nHelper;
	}

	/**
	 * Mutates and persists the given issue; throws WorkflowException before any change when the
	 * issue type has no vacation type.
	 */
	public void updateSummary(MutableIssue issue) {
		ConfigurationModel config = configurationService.getConfiguration();
		VacationTypeModel vacationKind = vacationKindFinder.getByIssueTypeId(issue.getIssueTypeId());
		if (vacationKind == null)
			throw new WorkflowException("Cannot find Vacation Kind for selected document.");

		VacationDocumentDraftModel draft = vacationDocumentFactory.getDraftInstance(issue);
		VacmanUserModel vacmanUser = vacmanUserService.getByUser(draft.getReporter());
		// Each period type (daily, half-daily, hourly) can carry its own template, so a template
		// only needs the placeholders that its period type produces.
		String newSummary = config.getAutomaticSummaryText(draft.getSelectedPeriod().getType());

		// The three maps use disjoint keys, so the order of the putAll calls does not change any
		// value.
		Map<String, String> vars = new HashMap<>();
		vars.putAll(extractStandardVariables(draft));
		vars.putAll(extractTimeVariables(draft));
		// Placeholders with no matching key stay in the text literally; for example,
		// ${vacationDays} in an hourly template is left as is. A null value, such as a missing
		// description, is substituted as an empty string. Because String.replace is used, every
		// occurrence of a placeholder is replaced.
		vars.putAll(extractUserVariables(vacmanUser));

		// Replace all variables in template string
		for (Map.Entry<String, String> entry : vars.entrySet())
			newSummary = newSummary.replace("${" + entry.getKey() + "}",
					ObjectUtils.defaultIfNull(entry.getValue(), ""));

		// Make sure the length of summary is within limits of a TextField type
		newSummary = newSummary.substring(0, newSummary.length() > VacationManager.MAX_STRING_LENGTH ? VacationManager.MAX_STRING_LENGTH : newSummary.length());

		// The cut is made by character count, so it can end partway through a substituted value.
		issue.setSummary(newSummary);
		// Only notification mail is suppressed here; the update itself is saved normally.
		UpdateIssueRequest updateRequest = UpdateIssueRequest.builder().sendMail(false).build();
		// The change is recorded under the user of the current request, not the reporter.
		ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
		issueManager.updateIssue(user, issue, updateRequest);
	}

	/**
	 * Standard variables extraction: reporter, substitute, supervisor, vacation
	 * type, description, details
	 */
	protected Map<String, String> extractStandardVariables(VacationDocumentModel vacationDocument) {
		// An absent substitute yields an empty string. "description" and "details" both read the
		// issue description, so the two placeholders always give the same text. "vacationType" is
		// the translated name of the issue type.
		Map<String, String> vars = new HashMap<>();
		vars.put("reporter", vacationDocument.getReporter().getDisplayName());
		vars.put("supervisor", vacationDocument.getSupervisor().getDisplayName());
		vars.put("substitute",
				vacationDocument.getSubstitute().map(user -> user.getDisplayName()).orElse(""));
		vars.put("vacationType", vacationDocument.getIssue().getIssueType().getNameTranslation());
		vars.put("description", vacationDocument.getIssue().getDescription());
		vars.put("details", vacationDocument.getIssue().getDescription());
		return vars;
	}

	/**
	 * Time related variables extraction: creation date, start date, end date,
	 * vacation days, vacation half, vacation start time, vacation end time,
	 * vacation minutes sum, vacation hours, vacation minutes
	 */
	protected Map<String, String> extractTimeVariables(VacationDocumentModel vacationDocument) {
		// The switch adds only the keys of the current period type; "created", "startDate" and
		// "endDate" are added for every type. For hourly periods, 135 minutes gives
		// vacationMinutesSum 135, vacationHours 2 (135 / 60) and vacationMinutes 15 (135 % 60).
		// vacationDays counts the reporter's workdays for the vacation type, not calendar days. An
		// unknown period type throws IllegalArgumentException.
		Map<String, String> vars = new HashMap<>();

		switch (vacationDocument.getSelectedPeriod().getType()) {
			case DAILY:
				LocalDate startDate = vacationDocument.getSelectedPeriod().getStartDate();
				LocalDate endDate = vacationDocument.getSelectedPeriod().getEndDate();
				int days = userVacationTimeService.getWorkdaysCount(vacationDocument.getReporter(),
						vacationDocument.getVacationType(), startDate, endDate);
				vars.put("vacationDays", Integer.toString(days));
				break;
			case HALF_DAILY:
				// The half-daily period is shown as localized AM or PM text, using the language of
				// the injected I18nHelper.
				vars.put("vacationHalfOfDay", ((SelectedPeriodHalfDailyModel) vacationDocument
						.getSelectedPeriod()).getHalfDayType() == HalfDayType.AM
								? i18nHelper.getText(
										"vacationmanager.action.configure.description.auto.summary.half.daily.am")
								: i18nHelper.getText(
										"vacationmanager.action.configure.description.auto.summary.half.daily.pm"));
				break;
			case HOURLY:
				SelectedPeriodHourlyModel hourlyPeriod = (SelectedPeriodHourlyModel) vacationDocument
						.getSelectedPeriod();
				int minutes = hourlyPeriod.getMinutes();
				vars.put("vacationStartTime", hourlyPeriod.getStartTime().toString());
				vars.put("vacationEndTime", hourlyPeriod.getEndTime().toString());
				vars.put("vacationMinutesSum", Integer.toString(minutes));
				vars.put("vacationHours", Integer.toString(minutes / 60));
				vars.put("vacationMinutes", Integer.toString(minutes % 60));
				break;
			default:
				throw new IllegalArgumentException("Unsupported selected period type: "
						+ vacationDocument.getSelectedPeriod().getType());
		}

		vars.put("created", DateConverter.toString(vacationDocument.getIssue().getCreated()));
		// LocalDate.toString gives ISO form, such as 2024-03-05, while "created" is formatted
		// through DateConverter, so the two date styles can differ within one summary.
		vars.put("startDate", vacationDocument.getSelectedPeriod().getStartDate().toString());
		vars.put("endDate", vacationDocument.getSelectedPeriod().getEndDate().toString());
		return vars;
	}

	/**
	 * Vacmanuser related variables extraction: holiday scheme, workweek scheme
	 */
	protected Map<String, String> extractUserVariables(VacmanUserModel vacmanUser) {
		// Exposes the names of the reporter's holiday and workweek schemes; both schemes must be
		// present, or a NullPointerException is thrown.
		Map<String, String> vars = new HashMap<>();
		vars.put("holidayScheme", vacmanUser.getHolidayScheme().getName());
		vars.put("workweekScheme", vacmanUser.getWorkweekScheme().getName());
		return vars;
	}
}
