/*
 * Computes a user's free days, working days, workday counts and work minutes over a date range
 * from the user's workweek scheme and holiday scheme. getFreeDaysBetween is the core: it unites
 * non-working weekdays, yearly holidays re-dated into each year of the range, and one-time
 * holidays. The count, working-day and minute methods all derive from that set. The
 * ApplicationUser overloads first resolve the user through VacmanUserService. isDayWorkingForUser
 * instead checks a single date with direct holiday queries.
 */
package pl.com.tt.apdc.vacationmanager.workdays.service;

import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;

@Named
public class WorkdaysService {

    private final HolidayDataService holidayDataService;
    private final VacmanUserService vacmanUserService;
    private final TimeService timeService;

    @Inject
    public WorkdaysService(HolidayDataService holidayDataService, VacmanUserService vacmanUserService, TimeService timeService) {
        this.holidayDataService = holidayDataService;
        this.vacmanUserService = vacmanUserService;
        this.timeService = timeService;
    }

    public List<LocalDate> getFreeDaysBetween(ApplicationUser user, LocalDate startDate, LocalDate endDate) {
        VacmanUserModel vacmanUser = vacmanUserService.getByUser(user);
        return getFreeDaysBetween(vacmanUser, startDate, endDate);
    }

    public List<LocalDate> getFreeDaysBetween(VacmanUserModel vacmanUser, LocalDate startDate, LocalDate endDate) {
        // A reversed range yields no free days rather than an error.
        if (startDate.isAfter(endDate)) {
            return Collections.emptyList();
        }

        long yearsBetween = timeService.getNumberOfDifferentYearsBetween(startDate, endDate);
        // A Set is used so a date that is both a non-working weekday and a holiday, or matched by
        // several holidays, is counted once.
        Set<LocalDate> freeDays = timeService.getListOfLocalDatesBetweenInclusive(startDate, endDate)
                .stream().filter(date -> !userWorksOnSelectedDayOfWeek(date, vacmanUser))
                .collect(Collectors.toSet());

        // Each yearly holiday is re-dated into every year iterated from the start year and kept
        // only if it falls in the range. For a range from the 20th of December to the 10th of
        // January, a 1 January holiday is tried in both years and kept only in the second.
        // LocalDate.withYear moves 29 February to 28 February in non-leap years.
        List<LocalDate> yearlyHolidayDatesFromPeriod = holidayDataService.getByDate(vacmanUser.getHolidayScheme(), startDate, endDate, HolidayDataService.HolidayType.YEARLY).stream()
                .map(HolidayDataModel::getDate)
                .collect(Collectors.toList());

        // Yearly holidays are moved into every year covered by the period
        Stream.iterate(startDate.getYear(), year -> year + 1).limit(yearsBetween).forEach(year ->
                yearlyHolidayDatesFromPeriod.stream()
                        .map(date -> date.withYear(year))
                        .filter(dateYearly -> timeService.isDateBetween(dateYearly,startDate, endDate))
                        .forEach(freeDays::add));


        // One-time holidays are added with their stored dates, without re-dating.
        holidayDataService.getByDate(vacmanUser.getHolidayScheme(), startDate, endDate, HolidayDataService.HolidayType.ONE_TIME).stream()
                .map(HolidayDataModel::getDate)
                .forEach(freeDays::add);

        // Sorting turns the unordered set into an ascending list.
        return freeDays.stream()
                .sorted()
                .collect(Collectors.toList());
    }

    public List<LocalDate> getWorkingDaysBetween(ApplicationUser user, LocalDate startDate, LocalDate endDate) {
        VacmanUserModel vacmanUser = vacmanUserService.getByUser(user);
        return getWorkingDaysBetween(vacmanUser, startDate, endDate);
    }

    public List<LocalDate> getWorkingDaysBetween(VacmanUserModel vacmanUser, LocalDate startDate, LocalDate endDate) {
        // Working days are all days of the range minus the free days, so holidays and non-working
        // weekdays drop out together.
        List<LocalDate> allDays = timeService.getListOfLocalDatesBetweenInclusive(startDate, endDate);
        List<LocalDate> freeDates = getFreeDaysBetween(vacmanUser, startDate, endDate);
        return allDays.stream()
                .filter(date -> !freeDates.contains(date))
                .collect(Collectors.toList());
    }

    public int getWorkdaysCount(ApplicationUser user, LocalDate startDate, LocalDate endDate) {
        // The +1 counts the end day, and the free days are subtracted. For example, a
        // Monday-to-Sunday week with Saturday and Sunday free and no holidays gives 7 − 2 = 5.
        // Math.max keeps the result from going negative, for example on a reversed range where the
        // free list is empty.
        int workdaysCount = (int)timeService.getDaysBetween(startDate, endDate) + 1 - getFreeDaysBetween(user, startDate, endDate).size();
        return Math.max(workdaysCount, 0);
    }

    public long getWorkMinutesCount(ApplicationUser user, LocalDate startDate, LocalDate endDate) {
        // Unlike getWorkdaysCount, which clamps to zero, a reversed range is rejected here.
        if (endDate.isBefore(startDate)) {
            throw new IllegalArgumentException("End date (" + endDate + ") is before start date (" + startDate + ")");
        }
        WorkweekSchemeModel workweekScheme = vacmanUserService.getByUser(user).getWorkweekScheme();

        List<LocalDate> freeDays = getFreeDaysBetween(user, startDate, endDate);
        long daysBetween = timeService.getDaysBetweenInclusive(startDate, endDate);
        // Each non-free day contributes the workweek scheme's minutes for its weekday, and free
        // days contribute nothing. For example, Monday to Friday at 480 minutes with a holiday on
        // Wednesday gives 4 × 480 = 1920.
        return Stream.iterate(startDate, date -> date.plusDays(1))
                .limit(daysBetween)
                .filter(date -> !freeDays.contains(date))
                .map(date -> workweekScheme.getWorkMinutes(date.getDayOfWeek()))
                .mapToLong(Integer::longValue).sum();
    }

    /**
     * Delegates with the request's user and dates, so the same zero clamp applies.
     */
    public int getWorkdaysCount(UserVacationRequest vacationRequest) {
        return getWorkdaysCount(vacationRequest.getUser(), vacationRequest.getStartDate(), vacationRequest.getEndDate());
    }

    public boolean isDayWorkingForUser(LocalDate date, ApplicationUser user) {
        VacmanUserModel vacmanUser = vacmanUserService.getByUser(user);
        // The weekday check runs first and short-circuits, so the holiday queries run only on the
        // user's working weekdays.
        return  userWorksOnSelectedDayOfWeek(date, vacmanUser) && selectedDayIsNotHoliday(date, vacmanUser);
    }

    private boolean userWorksOnSelectedDayOfWeek(LocalDate date, VacmanUserModel user) {
        WorkweekSchemeModel userWorkweekScheme = user.getWorkweekScheme();
        return userWorkweekScheme.isWeekDayWorking(date.getDayOfWeek());
    }

    private boolean selectedDayIsNotHoliday(LocalDate date, VacmanUserModel user) {
        return selectedDayIsNotYearlyHoliday(date, user) && selectedDayIsNotOneTimeHoliday(date, user);
    }

    private boolean selectedDayIsNotYearlyHoliday(LocalDate date, VacmanUserModel user) {
        // The query range is the single date, so only holidays that getByDate matches to this day
        // make it non-working.
        List<HolidayDataModel> yearlyHolidaysForDate = holidayDataService.getByDate(user.getHolidayScheme(), date, date, HolidayDataService.HolidayType.YEARLY);
        return yearlyHolidaysForDate.isEmpty();
    }

    private boolean selectedDayIsNotOneTimeHoliday(LocalDate date, VacmanUserModel user) {
        List<HolidayDataModel> holidaysForDate = holidayDataService.getByDate(user.getHolidayScheme(), date, date, HolidayDataService.HolidayType.ONE_TIME);
        return holidaysForDate.isEmpty();
    }

    public boolean isDateInSelectedPeriod(LocalDate date, SelectedPeriodModel selectedPeriodModel) {
        LocalDate startDate = selectedPeriodModel.getStartDate();
        LocalDate endDate = selectedPeriodModel.getEndDate();
        // Inclusion at the range ends follows TimeService.isDateBetween.
        return timeService.isDateBetween(date, startDate, endDate);
    }
}
