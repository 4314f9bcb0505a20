/*
 * Computes work time from the reporter's own workweek scheme, where each weekday can carry a
 * different number of minutes. For per-date results the reporter is looked up once, and minutes
 * are read for each date's day of week. The total for the whole period is delegated to
 * UserVacationTimeService with the reporter, vacation type and selected period. The strategy is
 * chosen for the VACMAN_WORKWEEK_SCHEME type.
 */
package pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateworktimestrategy;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmWorklogHoursPerDayType;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;

@Named
public class VacmanWorkweekSchemeHoursStrategy implements CalculateWorkTimeStrategy {
    private final VacmanUserService vacmanUserService;
    private final TimeService timeService;
    private final UserVacationTimeService userVacationTimeService;

    @Inject
    public VacmanWorkweekSchemeHoursStrategy(VacmanUserService vacmanUserService, TimeService timeService, UserVacationTimeService userVacationTimeService) {
        this.vacmanUserService = vacmanUserService;
        this.timeService = timeService;
        this.userVacationTimeService = userVacationTimeService;
    }

    @Override
    public Map<LocalDate, Long> calculateWorkTimeForDatesInSeconds(VacationDocumentModel vacationDocumentModel, List<LocalDate> dates) {

        // The user is looked up once per call, so every date is measured against the same scheme.
        VacmanUserModel user = vacmanUserService.getByUser(vacationDocumentModel.getReporter());

        // Collectors.toMap without a merge function throws IllegalStateException if the list holds
        // the same date twice. The Jira-hours strategy's HashMap, by contrast, keeps one entry.
        return dates.stream().collect(Collectors.toMap(
                keyDate -> keyDate,
                date -> getWorkSecondsFromDateForSelectedUser(date, user)
        ));
    }

    /**
     * Only the date's weekday is used. For example, a Friday given 360 minutes in the scheme
     * yields minutesToSeconds(360), whatever the calendar date.
     */
    private Long getWorkSecondsFromDateForSelectedUser(LocalDate date, VacmanUserModel vacmanUserModel) {
        WorkweekSchemeModel workweekSchemeModel = vacmanUserModel.getWorkweekScheme();
        int workMinutes = workweekSchemeModel.getWorkMinutes(date.getDayOfWeek());
        return timeService.minutesToSeconds(workMinutes);
    }

    @Override
    public long calculateWorkTimeSecondsInSelectedPeriod(VacationDocumentModel vacationDocumentModel) {
        // Converts the minutes counted by the vacation-time service for the selected period.
        // Unlike the Jira-hours strategy, it does not use the document's calculated days and
        // minutes.
        return timeService.minutesToSeconds(userVacationTimeService.calculateVacationUsedMinutes(
                vacationDocumentModel.getReporter(),
                vacationDocumentModel.getVacationType(),
                vacationDocumentModel.getSelectedPeriod()));
    }

    @Override
    public VmWorklogHoursPerDayType getType() {
        return VmWorklogHoursPerDayType.VACMAN_WORKWEEK_SCHEME;
    }
}
