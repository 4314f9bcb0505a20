/*
 * Checks how the workdays service splits a date range into free and working days for one user, and
 * how it counts workdays and work minutes. The setup runs once and the tests only read from it. It
 * creates a holiday scheme with two yearly holidays and one one-time holiday, and assigns that
 * scheme to the user. The user keeps the default workweek, so each working day counts 480 minutes.
 */
package pl.com.tt.apdc.vacationmanager.workdays.service;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The free and working days of employee3: the default workweek (Monday to Friday, 480 minutes) and a holiday scheme
 * with Christmas and New Year yearly and 2 January 2025 once.
 */
class WorkdaysServiceTest {

    /**
     * Static because the fields are filled in the once-per-class setup and must be readable from
     * every test instance.
     */
    private static TestHost testHost;
    private static ApplicationUser employee;
    private static WorkdaysService workdays;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        JiraHost host = testHost.host();
        // The scheme must exist before the holidays, because each holiday is built with a
        // reference to it.
        HolidaySchemeModel scheme = host.getComponent(HolidaySchemeManagerService.class)
                .create(HolidaySchemeModel.builder().name("Office").build());
        HolidayDataManagerService holidays = host.getComponent(HolidayDataManagerService.class);
        holidays.create(holiday(scheme, "2024-12-25", true, "Christmas"));
        // New Year is stored in an earlier year than the tested range, so it can only show up in
        // the results through the yearly flag.
        holidays.create(holiday(scheme, "2020-01-01", true, "New Year"));
        holidays.create(holiday(scheme, "2025-01-02", false, "Bridge day"));
        employee = host.getComponent(UserManager.class).getUserByName("employee3");
        VacmanUserService users = host.getComponent(VacmanUserService.class);
        // Copies the user's current model and changes only the holiday scheme, so the rest of the
        // user's settings stay as they were.
        users.update(VacmanUserModel.builder(users.getByUser(employee)).holidayScheme(scheme).build());
        workdays = host.getComponent(WorkdaysService.class);
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void freeDaysAcrossNewYearHoldWeekendsYearlyAndOneTimeHolidays() {
        // A 14-day window with 4 weekend days and 3 weekday holidays (Christmas, New Year and the
        // bridge day), so 7 days are free and 7 are working.
        LocalDate from = LocalDate.of(2024, 12, 23);
        LocalDate to = LocalDate.of(2025, 1, 5);
        assertEquals(dates("2024-12-25", "2024-12-28", "2024-12-29", "2025-01-01", "2025-01-02", "2025-01-04",
                "2025-01-05"), workdays.getFreeDaysBetween(employee, from, to));
        assertEquals(dates("2024-12-23", "2024-12-24", "2024-12-26", "2024-12-27", "2024-12-30", "2024-12-31",
                "2025-01-03"), workdays.getWorkingDaysBetween(employee, from, to));
        assertEquals(7, workdays.getWorkdaysCount(employee, from, to));
        // 7 working days × 480 minutes = 3360.
        assertEquals(7 * 480, workdays.getWorkMinutesCount(employee, from, to));
        // The yearly holiday still applies years after its stored date.
        assertFalse(workdays.isDayWorkingForUser(LocalDate.of(2031, 12, 25), employee));
        // The one-time holiday applies only in its own year, so the same day a year later is a
        // working day again.
        assertTrue(workdays.isDayWorkingForUser(LocalDate.of(2026, 1, 2), employee));
    }

    @Test
    void yearlyHolidaysFallInEveryYearOfALongPeriod() {
        // Day-of-week values run from 1 (Monday) to 7 (Sunday), so `< 6` drops weekends and leaves
        // only the holidays that fall on weekdays.
        List<LocalDate> holidays = workdays
                .getFreeDaysBetween(employee, LocalDate.of(2023, 12, 1), LocalDate.of(2026, 1, 31))
                .stream().filter(day -> day.getDayOfWeek().getValue() < 6).collect(Collectors.toList());
        // Christmas also appears in the year before its stored date, so yearly holidays repeat in
        // both directions; the one-time holiday appears once.
        assertEquals(dates("2023-12-25", "2024-01-01", "2024-12-25", "2025-01-01", "2025-01-02", "2025-12-25",
                "2026-01-01"), holidays);
        // A range whose start comes after its end must be rejected, not counted as zero.
        assertThrows(IllegalArgumentException.class,
                () -> workdays.getWorkMinutesCount(employee, LocalDate.of(2025, 1, 2), LocalDate.of(2025, 1, 1)));
    }

    private static HolidayDataModel holiday(HolidaySchemeModel scheme, String date, boolean yearly, String description) {
        return new HolidayDataModel.HolidayDataModelBuilder().setHolidayScheme(scheme).setDate(LocalDate.parse(date))
                .setYearly(yearly).setDescription(description).build();
    }

    private static List<LocalDate> dates(String... dates) {
        // The results keep the argument order, so expected lists must be written in ascending date
        // order to equal the service's output.
        return Arrays.stream(dates).map(LocalDate::parse).collect(Collectors.toList());
    }
}
