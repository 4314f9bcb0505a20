/*
 * Writes vacation documents into Jira issues and moves those issues through their workflow.
 * createIssue builds input from a create bean plus the configured project, issue type and custom
 * field ids, and creates the issue as the logged-in user. updateIssueToMatchVacationDocument
 * rewrites the issue's period fields so that only those belonging to the document's period type
 * carry values. getActions lists the transitions of the issue's current workflow step, and the
 * transition methods run one of them, optionally adding a comment. Each create, update and
 * transition is validated through IssueService before it runs, and a failure at either step is
 * thrown as a checked exception carrying Jira's error collection.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueInputParametersImpl;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.search.constants.SystemSearchConstants;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.common.collect.ImmutableMap;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.exception.CreateIssueException;
import pl.com.tt.apdc.vacationmanager.vacationdocument.exception.TransitionIssueException;
import pl.com.tt.apdc.vacationmanager.vacationdocument.exception.UpdateIssueException;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentCreateBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class VacationDocumentIssueManager {
    private static final Logger log = LoggerFactory.getLogger(VacationDocumentIssueManager.class);

    /**
     * Passed as the value of every period field that does not belong to the selected period type,
     * so those fields are sent without a value on update.
     */
    private static final String EMPTY_FIELD = null;
    /**
     * Passed as the sendMail flag of issueService.update, so each update made here asks Jira to
     * send notifications.
     */
    private static final boolean SEND_EMAIL = true;

    /**
     * Text form written into date custom fields: two-digit day, full month name and two-digit
     * year, separated by slashes. The US locale keeps the month name in English whatever the
     * server's default locale is.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MMMM/yy").withLocale(Locale.US);
    /**
     * Same as dateFormatter, followed by a 12-hour clock time (hour not zero-padded) and an AM/PM
     * marker, used for the start date-time field.
     */
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd/MMMM/yy h:mm a").withLocale(Locale.US);

    private final ConfigurationService configurationService;
    private final IssueService issueService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    /**
     * Resolves the vacation type chosen in the create bean; its issue type id becomes the type of
     * the created issue.
     */
    private final VacationTypeFinder vacationKindFinder;
    private final WorkflowManager workflowManager;

    @Inject
    public VacationDocumentIssueManager(ConfigurationService configurationService, @ComponentImport IssueService issueService,
                                        @ComponentImport JiraAuthenticationContext jiraAuthenticationContext, VacationTypeFinder vacationKindFinder,
                                        @ComponentImport WorkflowManager workflowManager) {
        this.configurationService = configurationService;
        this.issueService = issueService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.vacationKindFinder = vacationKindFinder;
        this.workflowManager = workflowManager;
    }

    /**
     * Builds and creates a new issue. Summary, description, assignee, reporter, project, issue
     * type, supervisor and period type are always set. Optional fields are added only when the
     * bean value is non-null, so on creation absent fields are simply not sent. Assignee and
     * reporter are both the bean's reporter name.
     */
    public Issue createIssue(VacationDocumentCreateBean createBean) throws CreateIssueException {
        VacationTypeModel vacationKind = vacationKindFinder.getById(createBean.getVacationKindId());
        // Spring's Assert.notNull throws IllegalArgumentException when the id matches no vacation
        // type, before any Jira call is made.
        Assert.notNull(vacationKind);

        ConfigurationModel configuration = configurationService.getConfiguration();

        ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();
        IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();

        // A null description becomes the empty string. Select fields such as period type are sent
        // as the configured option id turned into text by concatenation with "".
        issueInputParameters
            .setSummary("Vacation Document")
            .setDescription(ObjectUtils.defaultIfNull(createBean.getDescription(), ""))
            .setAssigneeId(createBean.getReporterName())
            .setReporterId(createBean.getReporterName())
            .setProjectId(configuration.getProjectId())
            .setIssueTypeId(vacationKind.getIssueTypeId())
            .addCustomFieldValue(configuration.getFieldId(VmField.SUPERVISOR), createBean.getSupervisorName())
            .addCustomFieldValue(configuration.getFieldId(VmField.PERIOD_TYPE), "" + configuration.getOptionId(createBean.getPeriodType().getOption()));

        if(createBean.getSubstituteName() != null) {
            issueInputParameters.addCustomFieldValue(configuration.getFieldId(VmField.SUBSTITUTE), createBean.getSubstituteName());
        }
        if(createBean.getStartDate() != null) {
            // The bean's date strings are parsed by DateConverter and rewritten with
            // dateFormatter; the date-time value below uses dateTimeFormatter the same way.
            issueInputParameters.addCustomFieldValue(configuration.getFieldId(VmField.START_DATE), changeDateFormat(createBean.getStartDate()));
        }
        if(createBean.getStartDateTime() != null) {
            issueInputParameters.addCustomFieldValue(configuration.getFieldId(VmField.START_DATE_TIME), changeDateTimeFormat(createBean.getStartDateTime()));
        }
        if(createBean.getEndDate() != null) {
            issueInputParameters.addCustomFieldValue(configuration.getFieldId(VmField.END_DATE), changeDateFormat(createBean.getEndDate()));
        }
        if(createBean.getHalfDayType() != null) {
            issueInputParameters.addCustomFieldValue(configuration.getFieldId(VmField.HALF_DAY), "" + configuration.getOptionId(createBean.getHalfDayType().getOption()));
        }
        if(createBean.getEndTimeMinutes() != null) {
            issueInputParameters.addCustomFieldValue(configuration.getFieldId(VmField.END_TIME_MINUTES), "" + createBean.getEndTimeMinutes());
        }


        // Validation runs as the logged-in user; any error stops the method before the issue is
        // created.
        IssueService.CreateValidationResult result = issueService.validateCreate(loggedInUser, issueInputParameters);
        if(result.getErrorCollection().hasAnyErrors()) {
            throw new CreateIssueException(result.getErrorCollection());
        }

        // create can report failure by returning no issue; in that case the create result's own
        // error collection goes into the exception.
        IssueService.IssueResult issueResult = issueService.create(loggedInUser, result);
        MutableIssue createdIssue = issueResult.getIssue();
        if(createdIssue == null) {
            throw new CreateIssueException(issueResult.getErrorCollection());
        }

        return createdIssue;
    }

    /**
     * The String overloads parse their input through DateConverter, which defines the accepted
     * input format, and then delegate to the LocalDate or LocalDateTime overloads.
     */
    private String changeDateFormat(String inputDate) {
        LocalDate date = DateConverter.stringToLocalDate(inputDate);
        return changeDateFormat(date);
    }

    private String changeDateFormat(LocalDate date) {
        return date.format(dateFormatter);
    }

    private String changeDateTimeFormat(String inputDateTime) {
        LocalDateTime localDateTime = DateConverter.stringToLocalDateTime(inputDateTime);
        return changeDateTimeFormat(localDateTime);
    }

    private String changeDateTimeFormat(LocalDateTime dateTime) {
        return dateTime.format(dateTimeFormatter);
    }

    /**
     * Rewrites an existing issue to match the document. The switch chooses the fields for the
     * period type, and each case sends all five period fields (start date, end date, start
     * date-time, half day, end time minutes), giving null to those it does not use. The fields
     * shared by every type follow, then the update is validated and applied as the logged-in user.
     */
    public void updateIssueToMatchVacationDocument(VacationDocumentModel vacationDocument) throws UpdateIssueException {
        final ConfigurationModel config = configurationService.getConfiguration();
        Issue issue = vacationDocument.getIssue();

        IssueInputParametersImpl issueInputParameters = new IssueInputParametersImpl();
        switch (vacationDocument.getSelectedPeriod().getType()) {
            case DAILY:
                issueInputParameters
                    .addCustomFieldValue(config.getFieldId(VmField.START_DATE),
                            changeDateFormat(vacationDocument.getSelectedPeriod().getStartDate()))
                    .addCustomFieldValue(config.getFieldId(VmField.END_DATE),
                            changeDateFormat(vacationDocument.getSelectedPeriod().getEndDate()))
                    .addCustomFieldValue(config.getFieldId(VmField.START_DATE_TIME), EMPTY_FIELD)
                    .addCustomFieldValue(config.getFieldId(VmField.HALF_DAY), EMPTY_FIELD)
                    .addCustomFieldValue(config.getFieldId(VmField.END_TIME_MINUTES), EMPTY_FIELD);
                break;

            case HALF_DAILY:
                // The cast requires a HALF_DAILY period to be a SelectedPeriodHalfDailyModel
                // instance; any other class throws ClassCastException here. The HOURLY cast below
                // has the same requirement.
                SelectedPeriodHalfDailyModel selectedPeriodHalfDaily = (SelectedPeriodHalfDailyModel) vacationDocument.getSelectedPeriod();
                issueInputParameters
                    .addCustomFieldValue(config.getFieldId(VmField.START_DATE),
                                        changeDateFormat(vacationDocument.getSelectedPeriod().getStartDate()))
                    .addCustomFieldValue(config.getFieldId(VmField.HALF_DAY),
                                        config.getOptionId(selectedPeriodHalfDaily.getHalfDayType().getOption()).toString())
                    .addCustomFieldValue(config.getFieldId(VmField.END_DATE), EMPTY_FIELD)
                    .addCustomFieldValue(config.getFieldId(VmField.START_DATE_TIME), EMPTY_FIELD)
                    .addCustomFieldValue(config.getFieldId(VmField.END_TIME_MINUTES), EMPTY_FIELD);
                break;

            case HOURLY:
                // An hourly period stores its start date-time and its minute count, written into
                // the end time minutes field.
                SelectedPeriodHourlyModel selectedPeriodHourly = (SelectedPeriodHourlyModel) vacationDocument.getSelectedPeriod();
                issueInputParameters
                    .addCustomFieldValue(config.getFieldId(VmField.START_DATE_TIME),
                                        changeDateTimeFormat(selectedPeriodHourly.getStartDateTime()))
                    .addCustomFieldValue(config.getFieldId(VmField.END_TIME_MINUTES),
                                        String.valueOf(selectedPeriodHourly.getMinutes()))
                    .addCustomFieldValue(config.getFieldId(VmField.START_DATE), EMPTY_FIELD)
                    .addCustomFieldValue(config.getFieldId(VmField.END_DATE), EMPTY_FIELD)
                    .addCustomFieldValue(config.getFieldId(VmField.HALF_DAY), EMPTY_FIELD);
                break;

            // Reached only by a period type with no case above; nothing has been sent to Jira at
            // that point.
            default: throw new IllegalArgumentException("unsupported period type: " + vacationDocument.getSelectedPeriod().getType());
        }

        // Fields common to every period type. The substitute is optional and is sent as null when
        // absent. The calculated days and minutes go into the used-days and used-minutes fields,
        // which VacationDocumentIssueService reads back.
        issueInputParameters
            .addCustomFieldValue(config.getFieldId(VmField.PERIOD_TYPE),
                    config.getOptionId(vacationDocument.getSelectedPeriod().getType().getOption()).toString())
            .addCustomFieldValue(config.getFieldId(VmField.SUPERVISOR), vacationDocument.getSupervisor().getName())
            .addCustomFieldValue(config.getFieldId(VmField.SUBSTITUTE), vacationDocument.getSubstitute().map(ApplicationUser::getName).orElse(null))
            .addCustomFieldValue(config.getFieldId(VmField.USED_VACATION_DAYS), vacationDocument.getCalculatedDays().toString())
            .addCustomFieldValue(config.getFieldId(VmField.USED_VACATION_MINUTES), String.valueOf(vacationDocument.getCalculatedMinutes()))
            .setSummary(vacationDocument.getSummary())
            .setReporterId(vacationDocument.getReporter().getName())
        ;


        // The update is validated against the issue id with the parameters built above; validation
        // errors are thrown before any change is written.
        final IssueService.UpdateValidationResult updateValidationResult = issueService.validateUpdate(jiraAuthenticationContext.getLoggedInUser(), issue.getId(), issueInputParameters);

        if(!updateValidationResult.isValid()) {
            throw new UpdateIssueException(updateValidationResult.getErrorCollection());
        }

        // Applies the validated update and dispatches an ISSUE_UPDATED event.
        final IssueService.IssueResult updateResult = issueService.update(jiraAuthenticationContext.getLoggedInUser(),
                updateValidationResult, EventDispatchOption.ISSUE_UPDATED, SEND_EMAIL);

        if(!updateResult.isValid()) {
            throw new UpdateIssueException(updateResult.getErrorCollection());
        }

    }

    /**
     * Looks up the issue's workflow and the step linked to its current status, and returns that
     * step's actions; their ids are the values transition and transitionWithComment expect.
     */
    public List<ActionDescriptor> getActions(VacationDocumentModel vacationDocument) {
        Issue issue = vacationDocument.getIssue();

        JiraWorkflow workflow = workflowManager.getWorkflow(issue);
        StepDescriptor stepDescriptor = workflow.getLinkedStep(issue.getStatus());
        return stepDescriptor.getActions();
    }

    /**
     * Runs the transition with empty input parameters, so only the action itself is applied.
     */
    public void transition(VacationDocumentModel vacationDocument, int actionId) throws TransitionIssueException {
        transition(vacationDocument, actionId, new IssueInputParametersImpl());
    }

    /**
     * Puts the comment under the comment system field's id, so the transition is validated and run
     * with that comment as its input.
     */
    public void transitionWithComment(VacationDocumentModel vacationDocument, int actionId, String comment) throws TransitionIssueException {
        IssueInputParameters issueInputParameters = new IssueInputParametersImpl(ImmutableMap.<String, String[]>builder()
            .put(SystemSearchConstants.forComments().getFieldId(), new String[]{comment})
            .build());
        transition(vacationDocument, actionId, issueInputParameters);
    }

    /**
     * Shared by both public transition methods: it validates the action for the issue as the
     * logged-in user and then performs it, throwing with Jira's errors if either step fails.
     */
    private void transition(VacationDocumentModel vacationDocument, int actionId, IssueInputParameters issueInputParameters) throws TransitionIssueException {
        Issue issue = vacationDocument.getIssue();
        IssueService.TransitionValidationResult transitionValidationResult = issueService.validateTransition(jiraAuthenticationContext.getLoggedInUser(),
                issue.getId(), actionId, issueInputParameters);

        if (!transitionValidationResult.isValid()) {
            throw new TransitionIssueException(transitionValidationResult.getErrorCollection());
        }

        IssueService.IssueResult result = issueService.transition(jiraAuthenticationContext.getLoggedInUser(), transitionValidationResult);
        if (!result.isValid()) {
            throw new TransitionIssueException(result.getErrorCollection());
        }
    }
}
