/*
 * Declares the operations on vacation instances, records that carry entitled, carry-over,
 * available and used days plus used and available minutes for a user and vacation kind. Callers
 * create instances and look them up by id, issue, user, kind, date or date range, or read them in
 * pages. They adjust an instance's balances as leave is used, cancelled or carried over, and
 * delete instances. UserVacationInfoService sums the fields of the list from getInstances(user,
 * kind, selectedPeriod). UserVacationDurationCalculatorService prices a request against one
 * instance's available minutes.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import pl.com.tt.apdc.vacationmanager.core.db.query.model.QueryParameters;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.ResultsChunk;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstancesResultModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationDuration;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;

public interface UserVacationInstanceService {

    UserVacationInstanceModel create(UserVacationInstanceModel instance);
    UserVacationInstanceModel createNextPeriodInstance(UserVacationInstanceModel instance);
    UserVacationInstanceModel getById(Integer id);
    UserVacationInstanceModel getForIssueId(Long issueId);
    UserVacationInstanceModel getForIssue(Issue issue);
    List<UserVacationInstanceModel> getInstancesForDate(Date date);
    List<UserVacationInstanceModel> getInstancesForDateAndUserId(Date date, long userId);

    /**
     * getAll, like deleteAll, spans every instance rather than one user or kind.
     */
    List<UserVacationInstanceModel> getAll();
    List<UserVacationInstanceModel> getInstances(ApplicationUser user);
    List<UserVacationInstanceModel> getInstances(ApplicationUser user, LocalDate startDate, LocalDate endDate);
    List<UserVacationInstanceModel> getInstances(ApplicationUser user, VacationTypeModel vacationKind, LocalDate startDate, LocalDate endDate);
    List<UserVacationInstanceModel> getInstances(ApplicationUser user, VacationTypeModel vacationKind, SelectedPeriodModel selectedPeriod);
    List<UserVacationInstanceModel> getInstances(VacationTypeModel vacationKind, LocalDate startDate, LocalDate endDate);
    List<UserVacationInstanceModel> getInstances(Integer userId);
    List<UserVacationInstanceModel> getInstances(Integer userId, LocalDate date);
    /**
     * The paged overloads take QueryParameters and return a ResultsChunk of result models instead
     * of a plain list.
     */
    ResultsChunk<List<UserVacationInstancesResultModel>> getInstances(List<ApplicationUser> user, VacationTypeModel vacationKind, LocalDate startDate, LocalDate endDate, QueryParameters queryParameters);
    /**
     * Same paged form, but the users are chosen by team role instead of being listed.
     */
    ResultsChunk<List<UserVacationInstancesResultModel>> getInstancesForUsersWithTeamRole(final TeamRole teamRole,
                                                                                                     final VacationTypeModel vacationKind,
                                                                                                     final LocalDate startDate,
                                                                                                     final LocalDate endDate,
                                                                                                     final QueryParameters queryParameters);
    List<UserVacationInstanceModel> getInstancesForDate(ApplicationUser user, VacationTypeModel vacationKind, LocalDate date);
    List<UserVacationInstanceModel> getByDefinitionOrderedByPeriodStartDate(UserVacationDefinitionModel definition);
    List<UserVacationInstanceModel> getLatestForEveryRecurringDefinition();
    UserVacationInstanceModel getLatestForDefinition(UserVacationDefinitionModel definition);
    /**
     * The Optional is empty when no instance has enough available time for the request. The three
     * variants below take the same request, and their names match the daily, half-daily and hourly
     * period types the duration calculator branches on.
     */
    Optional<UserVacationInstanceModel> getInstanceWithSufficientAvailableTime(UserVacationRequest userVacationRequest);
    Optional<UserVacationInstanceModel> getInstanceForDailyLeaveWithSufficientAvailableTime(UserVacationRequest userVacationRequest);
    Optional<UserVacationInstanceModel> getInstanceForHalfDailyLeaveWithSufficientAvailableTime(UserVacationRequest userVacationRequest);
    Optional<UserVacationInstanceModel> getInstanceForHourlyLeaveWithSufficientAvailableTime(UserVacationRequest userVacationRequest);
    UserVacationInstanceModel getInstanceBetweenDates(ApplicationUser user, VacationTypeModel vacationKind, LocalDate startDate, LocalDate endDate);
    PeriodDates getMinMaxDatesOfInstances(List<UserVacationInstanceModel> instances);

    /**
     * Takes the same amounts, in the same order, as UserVacationService.cancelVacation(Long, ...):
     * available days to restore, used days to reduce, available minutes to restore, used minutes to reduce.
     */
    boolean restoreDaysAndMinutes(UserVacationInstanceModel instance, BigDecimal availableDaysToRestore, BigDecimal usedDaysToReduce, int availableMinutesToRestore, int usedMinutesToReduce);
    List<UserVacationInstanceModel> get(ApplicationUser user, VacationTypeModel vacationKind, LocalDate date);

    void deleteAll();

    boolean delete(UserVacationInstanceModel instance);
    /**
     * Sets carry-over as days in BigDecimal and minutes as int, and returns an instance model.
     */
    UserVacationInstanceModel updateCarryOverDaysAndMinutes(UserVacationInstanceModel instance, BigDecimal carryOverDays, int carryOverMinutes);

    boolean deleteCascade(UserVacationInstanceModel instance);
    void update(UserVacationInstanceModel instance);
    /**
     * Answers as a boolean whether the given start and end dates are acceptable for this instance.
     */
    boolean isNewDatesValid(UserVacationInstanceModel instance,LocalDate newStartDate, LocalDate newEndDate);
    /**
     * Takes a VacationDuration such as the one UserVacationDurationCalculatorService builds, with
     * days, days cost and a minutes balance that is negative when minutes are spent and positive
     * when a day's unused minutes come back.
     */
    UserVacationInstanceModel subtractVacationDurationFromVacationInstance(UserVacationInstanceModel instance, VacationDuration duration);
    void useVacation(UserVacationInstanceModel userVacationInstance, VacationDuration vacationDuration);
    /**
     * Both checks are asked per vacation kind, not per user, and answer as a boolean.
     */
    boolean hasAnyInstanceNonZeroAvailableMinutes(VacationTypeModel vacationKind);
    boolean hasAnyInstanceAvailableHalfDay(VacationTypeModel vacationKind);
}
