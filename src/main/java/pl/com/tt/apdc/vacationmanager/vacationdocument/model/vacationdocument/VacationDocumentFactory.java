/*
 * Builds vacation document models from Jira issues and stored document entities. getInstance looks
 * up the entity for an issue. If there is none, it builds a draft read entirely from issue fields
 * and the issue service. If there is one, it builds an approved model that takes the id, user
 * vacation instance and calculated days and minutes from the entity, and every other field from
 * the issue. Both paths share parseStatus, which maps the issue status through configured id
 * lists, and parseSelectedPeriod, which picks a period subclass by period type. Configuration is
 * fetched again on each call.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument;

import static pl.com.tt.apdc.vacationmanager.configuration.enums.VmField.END_DATE;
import static pl.com.tt.apdc.vacationmanager.configuration.enums.VmField.END_TIME_MINUTES;
import static pl.com.tt.apdc.vacationmanager.configuration.enums.VmField.START_DATE;
import static pl.com.tt.apdc.vacationmanager.configuration.enums.VmField.START_DATE_TIME;
import static pl.com.tt.apdc.vacationmanager.configuration.enums.VmField.SUBSTITUTE;
import static pl.com.tt.apdc.vacationmanager.configuration.enums.VmField.SUPERVISOR;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus.APPROVED;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus.CLOSED;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus.NOT_CREATED;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus.OPEN;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIssueService;

/**
 * Registered as an injectable component. IssueManager comes from the host application through
 * ComponentImport on the constructor argument.
 */
@Named
public class VacationDocumentFactory {

    private final ConfigurationService configurationService;
    private final IssueManager issueManager;
    private final IssueTypeManager issueTypeManager;
    private final VacationDocumentDAO vacationDocumentDAO;
    private final VacationDocumentIssueService vacationDocumentIssueService;
    private final VacationTypeFinder vacationKindFinder;

    @Inject
    public VacationDocumentFactory(ConfigurationService configurationService,
            @ComponentImport IssueManager issueManager,
            IssueTypeManager issueTypeManager,
            VacationDocumentDAO vacationDocumentDAO,
            VacationTypeFinder vacationKindFinder,
            VacationDocumentIssueService vacationDocumentIssueService) {

        this.configurationService = configurationService;
        this.issueManager = issueManager;
        this.issueTypeManager = issueTypeManager;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.vacationKindFinder = vacationKindFinder;
        this.vacationDocumentIssueService = vacationDocumentIssueService;
    }

    /**
     * Used when no stored entity exists, so every value comes from the issue itself or from the
     * issue service.
     */
    public VacationDocumentDraftModel getDraftInstance(Issue issue) {
        ConfigurationModel configuration = configurationService.getConfiguration();

        VacationDocumentDraftModel vacationDocumentDraftModel = new VacationDocumentDraftModel();
        vacationDocumentDraftModel.setIssue(issue);
        vacationDocumentDraftModel.setSummary(issue.getSummary());
        vacationDocumentDraftModel.setReporter(issue.getReporter());
        // The supervisor field value is cast without a null check, so an unset field leaves the
        // supervisor null.
        vacationDocumentDraftModel.setSupervisor(
                (ApplicationUser) issue.getCustomFieldValue(configuration.getField(SUPERVISOR)));
        // The substitute is optional. An unset field becomes Optional.empty, and any other value
        // is cast to ApplicationUser.
        vacationDocumentDraftModel.setSubstitute(Optional
                .ofNullable(issue.getCustomFieldValue(configuration.getField(SUBSTITUTE)))
                .map(substitute -> (ApplicationUser) substitute));
        vacationDocumentDraftModel.setStatus(parseStatus(issue.getStatus()));
        vacationDocumentDraftModel.setSelectedPeriod(parseSelectedPeriod(issue, configuration));
        // If the service reports no used days or minutes, they default to 0.
        // BigDecimal.valueOf(double) goes through the double's string form, so 1.5 becomes exactly
        // 1.5.
        vacationDocumentDraftModel.setCalculatedDays(BigDecimal.valueOf(
                vacationDocumentIssueService.getUsedDays(issue).orElse(0.0)));
        vacationDocumentDraftModel.setCalculatedMinutes(
                vacationDocumentIssueService.getUsedMinutes(issue).orElse(0));

        // The vacation type is resolved from the issue type id, not from a custom field.
        VacationTypeModel vacationKind = vacationKindFinder.getByIssueTypeId(issue.getIssueTypeId());
        vacationDocumentDraftModel.setVacationType(vacationKind);

        return vacationDocumentDraftModel;
    }

    /**
     * The entity supplies the id, the user vacation instance and the calculated days and minutes.
     * The remaining fields are read from the live issue in the same way as in getDraftInstance.
     */
    public VacationDocumentApprovedModel getApprovedInstance(VacationDocumentEntity entity) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        // The issue is loaded by the id stored on the entity, so status, period and users reflect
        // the issue's current field values.
        MutableIssue issue = issueManager.getIssueObject(entity.getIssueId());
        // The user vacation instance model is built from the entity's linked record, and
        // issueTypeManager is passed along to it.
        UserVacationInstanceModel userVacationInstanceModel = new UserVacationInstanceModel(entity.getUserVacationInstance(), issueTypeManager);

        VacationDocumentApprovedModel vacationDocumentApprovedModel = new VacationDocumentApprovedModel();
        vacationDocumentApprovedModel.setId(entity.getID());
        vacationDocumentApprovedModel.setUserVacationInstance(userVacationInstanceModel);
        // The entity's number is converted to double first, so the stored value passes through
        // double precision before it becomes a BigDecimal.
        vacationDocumentApprovedModel.setCalculatedDays(BigDecimal.valueOf(entity.getCalculatedDays().doubleValue()));
        // Calculated minutes are taken from the entity, not from the issue service as in the draft
        // path.
        vacationDocumentApprovedModel.setCalculatedMinutes(entity.getCalculatedMinutes());
        vacationDocumentApprovedModel.setIssue(issue);
        vacationDocumentApprovedModel.setSummary(issue.getSummary());
        vacationDocumentApprovedModel.setReporter(issue.getReporter());
        vacationDocumentApprovedModel
                .setSupervisor((ApplicationUser) issue.getCustomFieldValue(configuration.getField(SUPERVISOR)));
        vacationDocumentApprovedModel.setSubstitute(Optional
                .ofNullable(issue.getCustomFieldValue(configuration.getField(SUBSTITUTE)))
                .map(substitute -> (ApplicationUser) substitute));
        vacationDocumentApprovedModel.setStatus(parseStatus(issue.getStatus()));
        vacationDocumentApprovedModel.setSelectedPeriod(parseSelectedPeriod(issue, configuration));

        VacationTypeModel vacationKind = vacationKindFinder.getByIssueTypeId(issue.getIssueTypeId());
        vacationDocumentApprovedModel.setVacationType(vacationKind);

        return vacationDocumentApprovedModel;
    }

    public VacationDocumentApprovedModel getApprovedInstance(Issue issue) {
        // Expects an issue that already has a stored document entity. Unlike getInstance, it does
        // not fall back to a draft.
        return getApprovedInstance(vacationDocumentDAO.getByIssueId(issue.getId().longValue()));
    }

    /**
     * A null status gives NOT_CREATED. Otherwise the approved id list is checked before the closed
     * list, so an id configured in both maps to APPROVED, and an id in neither maps to OPEN.
     */
    private VacationDocumentStatus parseStatus(Status status) {
        ConfigurationModel configuration = configurationService.getConfiguration();

        if (status == null) {
            return NOT_CREATED;
        }

        String statusId = status.getId();

        if (configuration.getDocumentStatusesApprovedIds().contains(statusId)) {
            return APPROVED;
        } else if (configuration.getDocumentStatusesClosedIds().contains(statusId)) {
            return CLOSED;
        }

        return OPEN;
    }

    /**
     * The issue service supplies the period type and the field values, and each case builds the
     * matching subclass. Any required field that is absent raises IllegalArgumentException, with a
     * message naming the field and the issue.
     */
    private SelectedPeriodModel parseSelectedPeriod(Issue issue, ConfigurationModel configuration) {
        PeriodType periodType = vacationDocumentIssueService.getPeriodType(issue);

        switch (periodType) {
            case DAILY: {
                // A daily period needs both START_DATE and END_DATE. The end date is kept as given
                // and only becomes a date-time in SelectedPeriodDailyModel.
                LocalDate startDate = vacationDocumentIssueService.getDateField(issue, START_DATE)
                        .orElseThrow(() -> new IllegalArgumentException("Cannot get START_DATE field for issue: " + issue));
                LocalDate endDate = vacationDocumentIssueService.getDateField(issue, END_DATE)
                        .orElseThrow(() -> new IllegalArgumentException("Cannot get END_DATE field for issue: " + issue));
                return new SelectedPeriodDailyModel(startDate, endDate);
            }
            case HALF_DAILY: {
                // A half-daily period reads only START_DATE. Its window comes from the half-day
                // type, so END_DATE is not consulted.
                LocalDate startDate = vacationDocumentIssueService.getDateField(issue, START_DATE)
                        .orElseThrow(() -> new IllegalArgumentException("Cannot get START_DATE field for HALF_DAILY issue: " + issue));
                HalfDayType halfDayType = vacationDocumentIssueService.getHalfDayType(issue);
                return new SelectedPeriodHalfDailyModel(startDate, halfDayType);
            }
            case HOURLY: {

                LocalDateTime startDateTime = vacationDocumentIssueService.getDateTimeField(issue, START_DATE_TIME)
                        .orElseThrow(() -> new IllegalArgumentException("Cannot get START_DATE_TIME field for issue: " + issue));
                // The number field arrives as a Double and is cut to an int by intValue, so 90.7
                // becomes a duration of 90 minutes.
                Double endTimeMinutes = vacationDocumentIssueService.getNumberField(issue, END_TIME_MINUTES)
                        .orElseThrow(() -> new IllegalArgumentException("Cannot get END_TIME_MINUTES field for issue: " + issue));
                return new SelectedPeriodHourlyModel(startDateTime, endTimeMinutes.intValue());
            }

            default:
                // Reached for any period type that has no case above.
                throw new IllegalArgumentException(
                        "Cannot create new VacationDocument from entity. Invalid request type: " + periodType);

        }

    }

    /**
     * The presence of a stored entity alone decides between an approved model and a draft,
     * whatever the issue's current status.
     */
    public VacationDocumentModel getInstance(Issue issue) {
        VacationDocumentEntity vacationDocument = vacationDocumentDAO.getByIssueId(issue.getId());

        if (vacationDocument == null) {
            return getDraftInstance(issue);
        } else {
            return getApprovedInstance(vacationDocument);
        }
    }

}
