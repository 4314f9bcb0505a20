/*
 * Applies vacation requests to a user's vacation instances: it checks whether some instance could
 * cover a request, deducts time when a vacation issue is used, and gives time back when an
 * approved one is cancelled. useVacation reads the issue as a draft document and turns it into a
 * UserVacationRequest. It then picks an instance with enough free time, computes the duration,
 * deducts it, updates carry-over for recurring types and stores a document linking the instance
 * and the issue. cancelVacation reads the approved document's days and minutes and folds hourly
 * restores into whole days where needed. It hands the amounts to a transactional overload that
 * restores the instance and removes the document. calculateVacationDuration repeats the selection
 * and calculation steps without changing anything.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.exception.NoInstanceWithSufficientFreeTimeException;
import pl.com.tt.apdc.vacationmanager.uservacation.exception.SelectedDayIsNotWorkingException;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationDuration;
import pl.com.tt.apdc.vacationmanager.uservacation.service.RecurringVacationTypeService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDurationCalculatorService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentDraftModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;

@Named
public class UserVacationServiceImpl implements UserVacationService {

    /**
     * Used only by the transactional cancelVacation, to record the exceptions it swallows.
     */
    private static final Logger log = LoggerFactory.getLogger(UserVacationServiceImpl.class);

    private final UserVacationDurationCalculatorService userVacationDurationCalculatorService;
    private final UserVacationInstanceService userVacationInstanceService;
    private final RecurringVacationTypeService recurringVacationTypeService;
    private final VacationDocumentService vacationDocumentService;
    private final VacationDocumentFactory vacationDocumentFactory;
    /**
     * Read only when cancelling an hourly vacation, to get the reporter's workweek scheme.
     */
    private final VacmanUserService vacmanUserService;
    /**
     * Consulted only in useVacation, and only for half-daily and hourly periods.
     */
    private final WorkdaysService workdaysService;

    @Inject
    public UserVacationServiceImpl(UserVacationDurationCalculatorService userVacationDurationCalculatorService, UserVacationInstanceService userVacationInstanceService,
                                   RecurringVacationTypeService recurringVacationTypeService, VacationDocumentService vacationDocumentService, VacationDocumentFactory vacationDocumentFactory,
                                   VacmanUserService vacmanUserService, WorkdaysService workdaysService) {
        this.userVacationDurationCalculatorService = userVacationDurationCalculatorService;
        this.userVacationInstanceService = userVacationInstanceService;
        this.recurringVacationTypeService = recurringVacationTypeService;
        this.vacationDocumentService = vacationDocumentService;
        this.vacationDocumentFactory = vacationDocumentFactory;
        this.vacmanUserService = vacmanUserService;
        this.workdaysService = workdaysService;
    }

    @Override
    public boolean isThereAnyValidVacationInstance(
            ApplicationUser user, VacationTypeModel vacationKind, SelectedPeriodModel selectedPeriod) {
        // The request holds only the user, kind and period, which the instance service uses to
        // pick an instance.
        UserVacationRequest userVacationRequest = UserVacationRequest
                .builder()
                .user(user)
                .vacationKind(vacationKind)
                .selectedPeriod(selectedPeriod)
                .build();
        // Each period type has its own instance lookup returning an Optional, and the answer is
        // whether one was found; any other type throws IllegalStateException.
        switch (selectedPeriod.getType()) {
            case DAILY:
                return userVacationInstanceService.getInstanceForDailyLeaveWithSufficientAvailableTime(userVacationRequest).isPresent();
            case HALF_DAILY:
                return userVacationInstanceService.getInstanceForHalfDailyLeaveWithSufficientAvailableTime(userVacationRequest).isPresent();
            case HOURLY:
                return userVacationInstanceService.getInstanceForHourlyLeaveWithSufficientAvailableTime(userVacationRequest).isPresent();
            default:
                throw new IllegalStateException("unsupported period type: " + selectedPeriod.getType());
        }
    }

    @Override
    public boolean isThereAnyVacationInstance(ApplicationUser user, VacationTypeModel vacationKind, LocalDate start, LocalDate end) {
        // Only checks that some instance covers the dates; unlike the method above, it does not
        // check free time.
        return userVacationInstanceService.getInstanceBetweenDates(user, vacationKind, start, end) != null;
    }

    @Override
    public void useVacation(Issue issue) {
        // The issue is read as a draft document, which supplies the period, the reporter and the
        // request data.
        VacationDocumentDraftModel vacationDocumentDraft = vacationDocumentFactory.getDraftInstance(issue);
        PeriodType selectedPeriodType = vacationDocumentDraft.getSelectedPeriod().getType();
        // Only half-daily and hourly periods require their start date to be a working day for the
        // reporter; daily periods skip this check here, and the exception is thrown before any
        // time is deducted.
        if (selectedPeriodType == PeriodType.HALF_DAILY || selectedPeriodType == PeriodType.HOURLY ) {
            LocalDate vacationDate = vacationDocumentDraft.getSelectedPeriod().getStartDate();
            ApplicationUser user = vacationDocumentDraft.getReporter();
            if (!workdaysService.isDayWorkingForUser(vacationDate, user)) {
                throw new SelectedDayIsNotWorkingException(user, vacationDate);
            }
        }

        // The request is built from the same draft, so it carries the period checked above.
        UserVacationRequest userVacationRequest = UserVacationRequest.fromVacationDocument(vacationDocumentDraft);

        // When no instance has enough free time, the exception is thrown at this point, before
        // anything has been changed.
        UserVacationInstanceModel instance = userVacationInstanceService
                .getInstanceWithSufficientAvailableTime(userVacationRequest)
                .orElseThrow(() -> new NoInstanceWithSufficientFreeTimeException(userVacationRequest));

            // The duration is computed for the chosen instance and is the amount deducted below.
            VacationDuration vacationDuration = userVacationDurationCalculatorService.calculateForInstance(userVacationRequest, instance);

            // Steps run in order: deduct the time, then (for a recurring type with carry-over) move
            // carry-over from this instance onward, and last store the document that links the
            // instance to the issue.
            userVacationInstanceService.useVacation(instance, vacationDuration);

        // Carry-over follows the type of the instance's own definition and runs only for recurring
        // types that have carry-over enabled.
        VacationTypeModel instanceVacationType = instance.getUserVacationDefinitionModel().getVacationTypeModel();
        if (instanceVacationType.getKindType() == VacationKindType.RECURRING && instanceVacationType.isHasCarryOver()) {
            recurringVacationTypeService.updateCarryOverTimeFromGivenInstanceToCurrentInstance(instance);
        }

        // The stored document ties this instance to the issue; cancellation later deletes it by
        // the issue's id.
        vacationDocumentService.create(instance, issue);
    }

    @Override
    public boolean cancelVacation(Issue issue) {
        // Cancellation works from the approved document, whose calculated days and minutes set
        // what is given back.
        VacationDocumentApprovedModel vacationDocumentApproved = vacationDocumentFactory.getApprovedInstance(issue);
        BigDecimal availableDaysToRestore = vacationDocumentApproved.getCalculatedDays();
        // Used days and minutes always equal the calculated values; only the available amounts may
        // be adjusted below.
        BigDecimal usedDaysToReduce = availableDaysToRestore;
        int availableMinutesToRestore = vacationDocumentApproved.getCalculatedMinutes();
        int usedMinutesToReduce = availableMinutesToRestore;

        // restored minutes that add up to a full working day are turned into one available day
        if (vacationDocumentApproved.getSelectedPeriod().getType() == PeriodType.HOURLY) {
            LocalDate vacationDate = vacationDocumentApproved.getSelectedPeriod().getStartDate();
            VacmanUserModel userToRestoreVacation = vacmanUserService.getByUser(vacationDocumentApproved.getReporter());
            // Length of a working day on the vacation's weekday, taken from the reporter's
            // workweek scheme.
            int workMinutesForVacationDate = userToRestoreVacation.getWorkweekScheme().getWorkMinutes(vacationDate.getDayOfWeek());
            Integer userAvailableMinutes = vacationDocumentApproved.getUserVacationInstance().getAvailableMinutes();
            boolean userWillHaveMoreAvailableMinutesThanVacationDay = availableMinutesToRestore + userAvailableMinutes >= workMinutesForVacationDate;
            if (userWillHaveMoreAvailableMinutesThanVacationDay) {
                availableDaysToRestore = availableDaysToRestore.add(BigDecimal.ONE);
                // Example: with 480 work minutes, 400 minutes already available and 120 to
                // restore, 520 is at least 480, so one day is added and the minutes to restore
                // become -(480 - 120) = -360, leaving 400 - 360 = 40 available minutes, which is
                // 520 minus one full day.
                availableMinutesToRestore = -(workMinutesForVacationDate - availableMinutesToRestore);
            }
        }

        // Only the issue id is passed on; the restore itself runs in the transactional overload.
        return cancelVacation(issue.getId(), availableDaysToRestore, usedDaysToReduce, availableMinutesToRestore, usedMinutesToReduce);
    }

    /**
     * Returns false when no instance is linked to the issue. Any exception is logged and also
     * returned as false, so callers cannot tell a failure apart from a missing instance. The
     * time is restored before the document row is deleted.
     */
    @Transactional
    @Override
    public boolean cancelVacation(
            Long issueId,
            BigDecimal availableDaysToRestore,
            BigDecimal usedDaysToReduce,
            int availableMinutesToRestore,
            int usedMinutesToReduce) {
        try {
            // The instance is looked up by issue id, not taken from the approved document.
            UserVacationInstanceModel instance = userVacationInstanceService.getForIssueId(issueId);
            if (instance == null) {
                return false;
            }
            boolean restored = userVacationInstanceService.restoreDaysAndMinutes(
                    instance,
                    availableDaysToRestore,
                    usedDaysToReduce,
                    availableMinutesToRestore,
                    usedMinutesToReduce);
            // The document is deleted even when restoreDaysAndMinutes reports false, and only that
            // restore result is returned.
            vacationDocumentService.deleteWithIssueId(issueId);
            return restored;
        } catch (Exception ex) {
            log.error("Error while cancelling vacation", ex);
            return false;
        }
    }

    @Override
    public Optional<VacationDuration> calculateVacationDuration(UserVacationRequest vacationRequest) {
        // Uses the same instance choice and duration calculation as useVacation but deducts
        // nothing; an empty Optional means no instance has enough free time.
        return userVacationInstanceService
                .getInstanceWithSufficientAvailableTime(vacationRequest)
                .map(instance -> userVacationDurationCalculatorService.calculateForInstance(
                        vacationRequest,
                        instance));
    }

}
