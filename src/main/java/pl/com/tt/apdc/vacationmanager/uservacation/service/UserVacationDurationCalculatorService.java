/*
 * Works out what a vacation request costs against one vacation instance, as a VacationDuration of
 * days, days charged and a signed minutes balance. calculateForInstance picks the calculation from
 * the request's period type. The daily path takes its workday count from WorkdaysService. It then
 * queues the user's working weekdays in the range, shortest first, and lets the instance's
 * available minutes pay for as many of them as they cover. Hourly requests are paid in minutes
 * when they suffice and otherwise cost one whole day.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationDuration;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkDay;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;

@Named
public class UserVacationDurationCalculatorService {

    private final VacmanUserService vacmanUserService;
    /**
     * Supplies the day count a daily request is charged; the weekday queue only decides how many
     * of those days minutes can pay for.
     */
    private final WorkdaysService workdaysService;

    @Inject
    public UserVacationDurationCalculatorService(final VacmanUserService vacmanUserService, final WorkdaysService workdaysService) {
        this.vacmanUserService = vacmanUserService;
        this.workdaysService = workdaysService;
    }

    /**
     * Holds one WorkDay per working date, so two working Mondays give two entries; the ascending
     * sort makes poll() return the shortest day first, which the daily loop relies on.
     */
    private Queue<WorkDay> getUserWorkingDaysInVacationPeriodSortedByDayLength(final UserVacationRequest vacationRequest) {
        VacmanUserModel vacmanUser = vacmanUserService.getByUser(vacationRequest.getUser());
        WorkweekSchemeModel workweekScheme = vacmanUser.getWorkweekScheme();
        List<DayOfWeek> workingDaysOfWeekInVacation = getWorkingDaysOfWeekInVacationPeriod(vacationRequest, workweekScheme);

        return workingDaysOfWeekInVacation.stream()
                .map(workweekScheme::getWorkDay)
                .sorted(Comparator.comparingInt(WorkDay::getWorkMinutes))
                .collect(Collectors.toCollection(ArrayDeque::new));
    }

    /**
     * Start and end are both inclusive; a start after the end gives an empty list.
     */
    private List<DayOfWeek> getWorkingDaysOfWeekInVacationPeriod(final UserVacationRequest userVacationRequest, final WorkweekSchemeModel workweekScheme) {
        List<DayOfWeek> workDaysOfWeekOnVacation = new ArrayList<>();
        LocalDate date = userVacationRequest.getStartDate();
        LocalDate endDate = userVacationRequest.getEndDate();
        while (!date.isAfter(endDate)) {
            if (workweekScheme.isWeekDayWorking(date.getDayOfWeek())) {
                workDaysOfWeekOnVacation.add(date.getDayOfWeek());
            }
            date = date.plusDays(1);
        }
        return workDaysOfWeekOnVacation;
    }

    /**
     * Any period type other than DAILY, HALF_DAILY or HOURLY throws IllegalArgumentException.
     */
    public VacationDuration calculateForInstance(final UserVacationRequest vacationRequest, final UserVacationInstanceModel vacationInstance) {
        switch (vacationRequest.getPeriodType()) {
            case DAILY:
                return calculateDailyVacationDurationForInstance(vacationRequest, vacationInstance);
            case HALF_DAILY:
                return calculateHalfDailyVacationDurationForInstance(vacationRequest, vacationInstance);
            case HOURLY:
                return calculateHourlyVacationDurationForInstance(vacationRequest, vacationInstance);
            default:
                throw new IllegalArgumentException("unsupported period type:" + vacationRequest.getPeriodType());
        }
    }

    /**
     * With 3 required days, 600 available minutes and workdays of 480, 240 and 480 minutes, the
     * 240-minute day is paid, leaving 360. The next 480-minute day does not fit. The result is
     * days 3, daysCost 2 and balance -240.
     */
    public VacationDuration calculateDailyVacationDurationForInstance(final UserVacationRequest userVacationRequest, final UserVacationInstanceModel userVacationInstance) {
        int requiredDaysCount = workdaysService.getWorkdaysCount(userVacationRequest);
        int availableMinutes = userVacationInstance.getAvailableMinutes();
        int usedMinutes = 0;
        int daysCost = requiredDaysCount;

        Queue<WorkDay> workingDaysInVacation = getUserWorkingDaysInVacationPeriodSortedByDayLength(userVacationRequest);

        // working days, shortest first, that the available minutes cover are paid in minutes instead of days
        while (daysCost > 0 && workingDaysInVacation.size() > 0) {
            WorkDay shortestWorkDay = workingDaysInVacation.poll();
            // The queue ascends, so once the shortest remaining day does not fit, no later day
            // can.
            if (availableMinutes < shortestWorkDay.getWorkMinutes())
                break;

            availableMinutes -= shortestWorkDay.getWorkMinutes();
            usedMinutes += shortestWorkDay.getWorkMinutes();
            daysCost--;
        }

        return new VacationDuration().withDays(BigDecimal.valueOf(requiredDaysCount))
                .withDaysCost(BigDecimal.valueOf(daysCost))
                .withMinutesBalance(-usedMinutes);

    }

    /**
     * Half a day for days and for cost, whatever the instance holds; no minutes change.
     */
    protected VacationDuration calculateHalfDailyVacationDurationForInstance(final UserVacationRequest userVacationRequest, final UserVacationInstanceModel instance) {
        return new VacationDuration().withDays(BigDecimal.valueOf(0.5)).withDaysCost(BigDecimal.valueOf(0.5));
    }

    /**
     * Only the start date is read, so the request is priced as one day.
     */
    protected VacationDuration calculateHourlyVacationDurationForInstance(final UserVacationRequest userVacationRequest, final UserVacationInstanceModel userVacationInstance) {

        LocalDate vacationDate = userVacationRequest.getStartDate();
        WorkweekSchemeModel userWorkweekScheme = vacmanUserService.getByUser(userVacationRequest.getUser()).getWorkweekScheme();

        if (userVacationInstance.getAvailableMinutes() >= userVacationRequest.getRequestedMinutes()) {
            return new VacationDuration().withMinutes(userVacationRequest.getRequestedMinutes())
                    .withMinutesBalance(-userVacationRequest.getRequestedMinutes());
        }

        // Without enough minutes, one day is charged and that day's unrequested minutes come back.
        // For example, requesting 120 minutes with 60 available on a 480-minute day gives daysCost
        // 1 and balance +360.
        int workMinutes = userWorkweekScheme.getWorkMinutes(vacationDate.getDayOfWeek());

        return new VacationDuration().withDaysCost(BigDecimal.ONE)
                .withMinutes(userVacationRequest.getRequestedMinutes())
                .withMinutesBalance(workMinutes - userVacationRequest.getRequestedMinutes());

    }
}
