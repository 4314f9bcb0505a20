/*
 * Keeps a vacation issue's time tracking and worklogs in step with the document's status.
 * updateWorklog always first resets the original and remaining estimates to the configured working
 * time of the period, with zero time spent. For APPROVED it creates one worklog per working day,
 * with amounts taken first from the work-time strategy and then from the leave-hours strategy, and
 * sets time spent to their sum. For CLOSED it deletes every worklog on the issue; other statuses
 * only get the estimate reset.
 */
package pl.com.tt.apdc.vacationmanager.workflow.service;

import com.atlassian.jira.bc.issue.worklog.WorklogAdjustmentAmountResult;
import com.atlassian.jira.bc.issue.worklog.WorklogResultFactory;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogImpl;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;
import pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateleavehoursstrategy.CalculateLeaveHoursStrategyFactory;
import pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateworktimestrategy.CalculateWorkTimeStrategy;
import pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateworktimestrategy.CalculateWorkTimeStrategyFactory;

@Named
public class WorklogTimeService {

	private static final Logger log = LoggerFactory.getLogger(WorklogTimeService.class);
	/**
	 * Named constants for the false and null arguments passed to WorklogImpl and WorklogManager,
	 * so each argument's meaning is visible at the call.
	 */
	private static final boolean DO_NOT_DISPATCH_EVENT = false;
	private static final boolean DO_NOT_SEND_MAIL = false;
	private static final String NO_COMMENT = null;
	private static final String NO_GROUP_LEVEL = null;
	private static final Long NO_ROLE_LEVEL_ID = null;
	private static final Long NO_ENTITY_ID = null;

	private final WorklogManager worklogManager;
	private final JiraAuthenticationContext jiraAuthenticationContext;
	private final IssueManager issueManager;
	private final ConfigurationService configurationService;
	private final WorkdaysService workdaysService;
	private final CalculateLeaveHoursStrategyFactory calculateLeaveHoursStrategyFactory;
	private final CalculateWorkTimeStrategyFactory calculateWorkTimeStrategyFactory;

	
	
	@Inject
	public WorklogTimeService(@ComponentImport WorklogManager worklogManager,
			@ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
			@ComponentImport IssueManager issueManager, ConfigurationService configurationService,
			WorkdaysService workdaysService,
			CalculateLeaveHoursStrategyFactory calculateLeaveHoursStrategyFactory,
			CalculateWorkTimeStrategyFactory calculateWorkTimeStrategyFactory) {

		this.worklogManager = worklogManager;
		this.jiraAuthenticationContext = jiraAuthenticationContext;
		this.issueManager = issueManager;
		this.configurationService = configurationService;
		this.workdaysService = workdaysService;
		this.calculateLeaveHoursStrategyFactory = calculateLeaveHoursStrategyFactory;
		this.calculateWorkTimeStrategyFactory = calculateWorkTimeStrategyFactory;

	}

	/**
	 * The estimate reset must run first, because logTimeSpentToTimeTracking reads the original
	 * estimate it sets, and each new worklog lowers the remaining estimate from it.
	 */
	public void updateWorklog(VacationDocumentModel vacationDocument) {
		// Recalculate estimated time of the document.
		updateEstimateTime(vacationDocument);

		// Time is logged in Worklog separately for each working day of the selected period.
		switch (vacationDocument.getStatus()) {
			case APPROVED:
				// Log time into separate record in Worklog, record contain only one day of log (however accumulated any number of hours).
				updateLoggedTime(vacationDocument);
				break;
			case CLOSED:
				removeLoggedTime(vacationDocument);
				break;
			default:
				break;
		}
	}

	// Sets original estimate, remaining estimate and time spent of the issue, without dispatching events or sending mail.
	private void setTimeTracking(VacationDocumentModel vacationDocument, long estimatedTimeInSeconds, long loggedTimeInSeconds) {
		// The document's issue must be a MutableIssue, or the cast fails with ClassCastException.
		MutableIssue mutableIssue = (MutableIssue)vacationDocument.getIssue();

		mutableIssue.setOriginalEstimate(estimatedTimeInSeconds);
		// The remaining estimate is the original minus the logged time; for example, 28800 s
		// estimated and 14400 s logged leave 14400 s.
		mutableIssue.setEstimate(estimatedTimeInSeconds - loggedTimeInSeconds);
		mutableIssue.setTimeSpent(loggedTimeInSeconds);
		// Saved as the reporter, with no event dispatched and no mail sent.
		issueManager.updateIssue(vacationDocument.getReporter(), mutableIssue,
				EventDispatchOption.DO_NOT_DISPATCH, DO_NOT_SEND_MAIL);
	}

	/**
	 * Update time tracking for issue of vacation document by setting logged time
	 * while keeping the original estimate.
	 */
	private void logTimeSpentToTimeTracking(VacationDocumentModel vacationDocument, long loggedTimeInSeconds) {
		// Reads the original estimate from the same issue object that updateEstimateTime has just
		// updated, so it relies on that earlier call.
		long originalEstimate = vacationDocument.getIssue().getOriginalEstimate();
		setTimeTracking(vacationDocument, originalEstimate, loggedTimeInSeconds);
	}

	private void updateEstimateTime(VacationDocumentModel vacationDocument) {
		// The configured hours-per-day type selects how many seconds each working day in the
		// period counts for.
		CalculateWorkTimeStrategy hoursTypeStrategy = calculateWorkTimeStrategyFactory.getStrategyForType(configurationService.getConfiguration().getWorklogHoursPerDayType());
		long calculatedEstimateTimeInSeconds = hoursTypeStrategy.calculateWorkTimeSecondsInSelectedPeriod(vacationDocument);
		// With nothing logged, the remaining estimate equals the original estimate.
		long zeroUsedTimeToLog = 0L;
		setTimeTracking(vacationDocument, calculatedEstimateTimeInSeconds, zeroUsedTimeToLog);
	}

	/**
	 * Get number of hours to log for each day of the document and log them
	 * in Worklog.
	 */
	private void updateLoggedTime(VacationDocumentModel vacationDocument) {
		// Only the reporter's working days inside the selected period get worklogs.
		List<LocalDate> datesToLog = getDaysToLogWork(vacationDocument);
		// Calculate working time for each date using the configured hours-per-day strategy, in seconds
		Map<LocalDate, Long> datesWithWorkingHours = calculateWorkTimeStrategyFactory.getStrategyForType(configurationService
				.getConfiguration().getWorklogHoursPerDayType()).calculateWorkTimeForDatesInSeconds(vacationDocument, datesToLog);
		// Calculate leave time for each date using the strategy of the selected period type
		Map<LocalDate, Long> datesWithLeaveHoursToLog = calculateLeaveHoursStrategyFactory.getStrategyForType(vacationDocument
				.getSelectedPeriod().getType())
				.calculateLeaveHoursForEachDayInSeconds(vacationDocument, datesWithWorkingHours);

		// The leave-hours strategy turns each day's working seconds into the seconds of leave to
		// log, which depends on the period type (for example, part of a day for half-daily or
		// hourly leave).
		logWorkInVacationDocumentForDatesWithTime(vacationDocument, datesWithLeaveHoursToLog);
	}

	/**
	 * Log time for each day in vacation document as sorted.
	 */
	private void logWorkInVacationDocumentForDatesWithTime(VacationDocumentModel vacationDocumentModel,
			Map<LocalDate, Long> datesToLogWithHoursInSecondsToLog) {
		//Sort dates and then for each date log time in Worklog
		datesToLogWithHoursInSecondsToLog.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey))
				.forEach(timeToLogEntry -> logWorkInVacationDocumentForDate(vacationDocumentModel, timeToLogEntry.getKey(), timeToLogEntry.getValue()));
		// For example, three days of 28800 s each sum to 86400 s, which becomes time spent while
		// the original estimate stays unchanged.
		long summedTimeToLog = datesToLogWithHoursInSecondsToLog.values().stream().collect(Collectors.summingLong(Long::longValue));
		logTimeSpentToTimeTracking(vacationDocumentModel, summedTimeToLog);
	}

	private List<LocalDate> getDaysToLogWork(VacationDocumentModel vacationDocumentModel) {
		return workdaysService.getWorkingDaysBetween(vacationDocumentModel.getReporter(),
				vacationDocumentModel.getSelectedPeriod().getStartDate(),
				vacationDocumentModel.getSelectedPeriod().getEndDate());
	}

	/**
	 * Creates one worklog dated at the given day and authored by the reporter, but saved by the
	 * current user. Days are processed in date order, and each reloads the issue, so each
	 * reduction starts from the estimate left by the previous worklog.
	 */
	private void logWorkInVacationDocumentForDate(VacationDocumentModel vacationDocument, LocalDate date,
			long workTimeToLog) {
		// Reload the issue so the estimate reflects worklogs created before
		Issue refreshedVacationDocumentIssue = issueManager.getIssueObject(vacationDocument.getIssue().getId());
		Worklog worklog = new WorklogImpl(worklogManager, refreshedVacationDocumentIssue, NO_ENTITY_ID,
				vacationDocument.getReporter().getKey(), NO_COMMENT, DateConverter.toDate(date), NO_GROUP_LEVEL,
				NO_ROLE_LEVEL_ID, workTimeToLog);
		WorklogAdjustmentAmountResult adjustmentAmount =
				WorklogResultFactory.createAdjustmentAmount(worklog, workTimeToLog);
		// For example, a remaining estimate of 28800 s and a day of 14400 s gives a new remaining
		// estimate of 14400 s.
		long newEstimate = reduceEstimate(refreshedVacationDocumentIssue, adjustmentAmount.getAdjustmentAmount());
		worklogManager.create(jiraAuthenticationContext.getLoggedInUser(), adjustmentAmount.getWorklog(), newEstimate,
				DO_NOT_DISPATCH_EVENT);
	}

	/**
	 * Calculate new estimate lowered by logged time, not below zero.
	 */
	private Long reduceEstimate(Issue issue, Long amount) {
		// A missing estimate counts as zero, and the result is floored at zero; for example, 3600
		// s minus 7200 s gives 0, not -3600.
		Long timeEstimate = issue.getEstimate();
		long oldTimeEstimate = timeEstimate == null ? 0L : timeEstimate;
		long newTimeEstimate = oldTimeEstimate - amount;
		return newTimeEstimate < 0L ? 0L : newTimeEstimate;
	}

	private void removeLoggedTime(VacationDocumentModel vacationDocument) {
		// Deletes every worklog on the issue, whoever created it.
		worklogManager.getByIssue(vacationDocument.getIssue()).stream().forEach(this::removeWorklog);
	}

	private void removeWorklog(Worklog worklog) {
		// Each deletion resets the remaining estimate to the issue's original estimate, without
		// dispatching an event.
		worklogManager.delete(jiraAuthenticationContext.getLoggedInUser(), worklog, worklog.getIssue().getOriginalEstimate(), DO_NOT_DISPATCH_EVENT);
	}

}
