/*
 * Reacts to issue events in the configured vacation project, keeping vacation documents consistent
 * with edited issues. An update event revalidates the period fields and, if they are valid,
 * recalculates vacation days and minutes, optionally refreshes the summary and rewrites the
 * worklog. A generic event, used for transitions, only rewrites the worklog. The listener
 * registers with the event publisher after Spring initializes it and unregisters on destroy, and
 * both branches read the current configuration on each event.
 */
package pl.com.tt.apdc.vacationmanager.core.listener;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.workflow.InvalidInputException;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentDraftModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;
import pl.com.tt.apdc.vacationmanager.workflow.service.IssueSummaryService;
import pl.com.tt.apdc.vacationmanager.workflow.service.RequiredFieldsValidatorService;
import pl.com.tt.apdc.vacationmanager.workflow.service.WorklogTimeService;
import pl.com.tt.apdc.vacationmanager.workflow.service.impl.WorkflowServiceImpl;

@Named
public class VacationManagerEventListener implements InitializingBean, DisposableBean {

    private final EventPublisher eventPublisher;

    private final ConfigurationService configurationService;

    private final RequiredFieldsValidatorService requiredFieldsValidatorService;

    private final WorkflowServiceImpl workflowService;

    private final VacationDocumentFactory vacationDocumentFactory;

    private final IssueSummaryService issueSummaryService;

    private final WorklogTimeService worklogTimeService;

    @Inject
    public VacationManagerEventListener(@ComponentImport EventPublisher eventPublisher,
                                        ConfigurationService configurationService,
                                        RequiredFieldsValidatorService requiredFieldsValidatorService,
                                        WorkflowServiceImpl workflowService,
                                        VacationDocumentFactory vacationDocumentFactory,
                                        IssueSummaryService issueSummaryService,
                                        WorklogTimeService worklogTimeService) {

        this.eventPublisher = eventPublisher;
        this.configurationService = configurationService;
        this.requiredFieldsValidatorService = requiredFieldsValidatorService;
        this.workflowService = workflowService;
        this.vacationDocumentFactory = vacationDocumentFactory;
        this.issueSummaryService = issueSummaryService;
        this.worklogTimeService = worklogTimeService;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        this.eventPublisher.register(this);
    }

    @Override
    public void destroy() throws Exception {
        this.eventPublisher.unregister(this);
    }

    @EventListener
    public void onIssueEvent(IssueEvent issueEvent) {
        // Events from other projects are dropped before the type is checked; other event types in
        // the project do nothing.
        Long eventTypeId = issueEvent.getEventTypeId();
        Issue issue = issueEvent.getIssue();

        if (issueBelongsToVacmanProject(issue)) {
            // The two ids differ, so at most one handler runs per event.
            if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
                handleVacmanIssueUpdate(issue);
            }
            if (eventTypeId.equals(EventType.ISSUE_GENERICEVENT_ID)) {
                //Generic event = transition
                handleVacmanIssueTransition(issue);
            }
        }
    }

    /**
     * Nothing is recalculated while the period fields fail validation, but the clean-up of period
     * date fields at the end runs either way.
     */
    private void handleVacmanIssueUpdate(Issue issue) {
        if (requiredFieldsAreFilled(issue)) {
            VacationDocumentDraftModel vacationDocument = vacationDocumentFactory.getDraftInstance(issue);
            workflowService.updateCalculatedVacationDaysAndMinutes(vacationDocument);
            if (automaticallyUpdatingIssueSummaryIsEnabled()) {
                // The cast requires the event's issue to be a MutableIssue. The summary step is
                // skipped when the configuration's automatic summary flag is off.
                issueSummaryService.updateSummary((MutableIssue) issue);
            }
            if (vacationDocument.getVacationType().isUseWorklog()) {
                // read again: the draft above still holds the days and minutes from before the recalculation
                worklogTimeService.updateWorklog(vacationDocumentFactory.getDraftInstance(issue));
            }

        }
        // Runs even when validation failed, so unneeded period dates are cleared on every update
        // event in the project.
        workflowService.clearUnnecessaryPeriodDatesFields(issue);
    }

    /**
     * Transitions do not recalculate days. The worklog is written from the draft as the issue
     * currently holds it, and only for vacation types that use worklogs.
     */
    private void handleVacmanIssueTransition(Issue issue) {
        if (requiredFieldsAreFilled(issue)) {
            VacationDocumentDraftModel vacationDocument = vacationDocumentFactory.getDraftInstance(issue);
            if (vacationDocument.getVacationType().isUseWorklog()) {
                worklogTimeService.updateWorklog(vacationDocument);
            }
        }
    }

    /**
     * Turns the validator's InvalidInputException into false, so an incomplete issue skips the
     * calculations instead of failing the event handling; other exceptions pass through.
     */
    private boolean requiredFieldsAreFilled(Issue issue) {
        try {
            requiredFieldsValidatorService.validateRequiredPeriodFields(issue);
            return true;
        } catch (InvalidInputException exception) {
            return false;
        }
    }

    private boolean automaticallyUpdatingIssueSummaryIsEnabled() {
        return configurationService.getConfiguration().getAutomaticSummary();
    }

    /**
     * Compares the issue's project id with the configured one using equals, so the comparison is
     * by value, not by Long identity.
     */
    private boolean issueBelongsToVacmanProject(Issue issue) {
        return issue.getProjectId().equals(configurationService.getConfiguration().getProjectId());
    }
}
