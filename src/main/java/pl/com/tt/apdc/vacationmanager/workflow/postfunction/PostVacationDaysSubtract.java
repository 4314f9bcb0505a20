/*
 * Subtracts the time requested by a vacation document for its reporter when the transition runs.
 * execute first resolves the vacation type from the issue type and fails the transition if none
 * matches. It then calls UserVacationService.useVacation. The two known booking failures are
 * logged and rethrown as a WorkflowException whose message names the reporter, the type and the
 * selected dates.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.time.LocalDate;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.exception.NoInstanceWithSufficientFreeTimeException;
import pl.com.tt.apdc.vacationmanager.uservacation.exception.SelectedDayIsNotWorkingException;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;

@Named
public class PostVacationDaysSubtract extends AbstractJiraFunctionProvider {

    private static final Logger log = LoggerFactory.getLogger(PostVacationDaysSubtract.class);

    private final VacationDocumentFactory vacationDocumentFactory;
    private final UserVacationService userVacationService;
    private final VacationTypeFinder vacationKindFinder;

    @Inject
    public PostVacationDaysSubtract(VacationDocumentFactory vacationDocumentFactory, UserVacationService userVacationService, VacationTypeFinder vacationKindFinder) {
        this.vacationDocumentFactory = vacationDocumentFactory;
        this.userVacationService = userVacationService;
        this.vacationKindFinder = vacationKindFinder;
    }

    @Override
    public void execute(final Map transientVars, final Map args, final PropertySet ps) throws WorkflowException {
        MutableIssue issue = getIssue(transientVars);

        // The type is resolved before any booking, so a document with an unknown issue type fails
        // before time is used. Its name is then at hand for the error message.
        VacationTypeModel vacationKind = vacationKindFinder.getByIssueTypeId(issue.getIssueTypeId());

        if (vacationKind == null) {
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }

        try {
            userVacationService.useVacation(issue);
        } catch (NoInstanceWithSufficientFreeTimeException | SelectedDayIsNotWorkingException exception) {
            // Only these two exceptions are translated; any other exception from useVacation
            // propagates unchanged.
            ApplicationUser user = issue.getReporter();

            // The start and end dates are read only for the message below, from the document's
            // selected period (hourly and half-day documents have no END_DATE field).
            SelectedPeriodModel selectedPeriod = vacationDocumentFactory.getDraftInstance(issue).getSelectedPeriod();
            LocalDate startDate = selectedPeriod.getStartDate();
            LocalDate endDate = selectedPeriod.getEndDate();

            // The specific cause goes to the log at info level only and is not attached to the
            // WorkflowException.
            log.info(exception.getMessage());

            // LocalDate values print in yyyy-MM-dd form; if a date were null, string concatenation
            // would print it as null.
            throw new WorkflowException("Cannot substract days from user '" + user + "', vacationKind: "
                    + vacationKind.getName() + ", startDate: " + startDate + ", endDate: " + endDate);
        }
    }
}
