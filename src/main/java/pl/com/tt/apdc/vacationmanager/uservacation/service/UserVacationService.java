package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationDuration;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;

/**
 * Uses and cancels requested vacations tied to issues. The five-argument cancelVacation takes the
 * same amounts, in the same order, as UserVacationInstanceService.restoreDaysAndMinutes.
 */
public interface UserVacationService {

    /**
     * This method is used to check whether a user has any vacation instance for a particular period.
     *
     * @param user        instance's owner
     * @param vacationKind instance's vacation type
     * @param from        lower bound of search period
     * @param to          upper bound of search period
     * @return true if user has any vacation instance between dates given as from and to, false otherwise.
     */
    boolean isThereAnyVacationInstance(final ApplicationUser user, final VacationTypeModel vacationKind, final LocalDate from, final LocalDate to);

    /**
     * This method checks whether a given user has a vacation instance to use for requested vacation kind and selected period.
     *
     * @param user           instance's owner
     * @param vacationKind   instance's vacation type
     * @param selectedPeriod selected period
     * @return true if user has adequate vacation instance, otherwise returns false
     */
    boolean isThereAnyValidVacationInstance(final ApplicationUser user, final VacationTypeModel vacationKind, final SelectedPeriodModel selectedPeriod);

    /**
     * This method is used to use already requested vacation.
     *
     * @param issue with vacation request
     */
    void useVacation(final Issue issue);

    /**
     * This method is used to cancel vacation.
     *
     * @param issue with vacation request
     * @return true if vacation instance has been found for provided issue and successfully canceled
     */
    boolean cancelVacation(final Issue issue);

    /**
     * This method is used to cancel vacation.
     *
     * @param issueId id of issue with vacation request
     * @return true if vacation instance has been found for provided issue id and successfully canceled
     */
    boolean cancelVacation(final Long issueId, BigDecimal availableDaysToRestore, BigDecimal usedDaysToReduce , final int availableMinutesToRestore, final int usedMinutesToReduce);

    /**
     * An empty result means no duration was produced for the request. Callers must handle it
     * before charging anything.
     */
    Optional<VacationDuration> calculateVacationDuration(UserVacationRequest userVacationRequest);
}
