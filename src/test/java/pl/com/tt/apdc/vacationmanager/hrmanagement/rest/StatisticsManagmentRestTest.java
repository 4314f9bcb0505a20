/*
 * Calls the statistics REST resource as different users and checks user statistics, today's
 * balances per type and per-user periods, plus the parsing of pagination, sorting and filter text.
 * The period under test is computed from today's date in start, so the grants and the two-day
 * request fall in the current six-month period. Every REST call goes through rest, which logs the
 * user in before creating the resource. call and errors wrap a call that is expected to fail and
 * give its status, or its status with its error code.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.core.db.query.enums.ExpressionType;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.FilterModel;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.PaginationModel;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.SortingModel;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.SortingType;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserStatisticsBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationTypeDataBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationTypeStatisticsBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.Leave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.call;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.errors;

/**
 * J26 StatisticsManagmentRest behind the licence: team Dev (employee1-3, supervisor1) and a half-year type from
 * 1 October with carry-over, granted this period to employee1 (5 days, 2 taken) and employee3 (4 days).
 */
class StatisticsManagmentRestTest {

    private static TestHost testHost;
    private static JiraHost host;
    private static int halfYear;
    /**
     * Start and last day of the type's six-month period that contains today.
     */
    private static LocalDate current;
    private static LocalDate currentEnd;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
        Leave.team(host, "Dev", "supervisor1", "employee1", "employee2", "employee3");
        halfYear = Leave.createType(host, "Half-year leave", VacationKindType.RECURRING, 6, "2024-10-01", true, 5.0,
                VacationDocumentPeriodType.DAILY_OR_HALF_DAILY).getId();
        LocalDate today = LocalDate.now();
        // Periods of this type begin on 1 October and 1 April, so the month is first snapped down
        // to 10, to 4 or, for January to March, to 1.
        current = LocalDate.of(today.getYear(), today.getMonthValue() >= 10 ? 10 : today.getMonthValue() >= 4 ? 4 : 1, 1);
        // January to March belongs to the period that began the previous 1 October. On 2026-02-10
        // the start becomes 2026-01-01 and then 2025-10-01, ending 2026-03-31; on 2026-07-03 the
        // period is 2026-04-01 to 2026-09-30.
        current = current.getMonthValue() == 1 ? current.minusMonths(3) : current;
        // Six months minus one day gives the inclusive last day, so a start of 2025-10-01 gives
        // 2026-03-31.
        currentEnd = current.plusMonths(6).minusDays(1);
        Leave.grant(host, halfYear, "employee1", current, null, 5.0);
        Leave.grant(host, halfYear, "employee3", current, null, 4.0);
        // This is the first Monday on or after the period start; requesting that Monday and
        // Tuesday takes 2 of employee1's 5 days, leaving the 3.0 checked below.
        LocalDate monday = current.with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        Leave.approve(host, Leave.request(host, "employee1", halfYear, monday, monday.plusDays(1)));
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    /**
     * Logs the user in first so that the created resource serves that user.
     */
    private static StatisticsManagmentRest rest(String userName) {
        host.loginAs(userName);
        return host.create(StatisticsManagmentRest.class);
    }

    @Test
    void aUsersStatisticsAreShownToThemTheirSupervisorAndHrOnly() {
        // supervisor1 supervises employee1 through team Dev and may read that user's statistics.
        UserStatisticsBean statistics = (UserStatisticsBean) rest("supervisor1").getInstancesStatisticsByUser("employee1",
                current.toString(), currentEnd.toString()).getEntity();
        assertEquals("employee1", statistics.getUser().getName());
        // There is one instance for the half-year type, starting at current, with 5 - 2 = 3.0 days
        // available.
        assertEquals("[" + current + " 3.0]", statistics.getVacationTypeInstances().get(halfYear).getInstances().stream()
                .map(instance -> instance.getStartDate() + " " + instance.getAvailableDays()).collect(Collectors.toList()).toString());
        assertTrue(statistics.getVacationTypeInstances().containsKey(1) && statistics.getFreeDays().stream()
                .allMatch(day -> day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY));
        UserStatisticsBean own = (UserStatisticsBean) rest("employee1").getInstancesStatisticsByLoggedUser(current.toString(),
                currentEnd.toString()).getEntity();
        // The user's own endpoint returns the same free days as the supervisor's view.
        assertEquals(statistics.getFreeDays(), own.getFreeDays());

        // employee2 is in the same team but is not employee1's supervisor, so the call is refused
        // with 401.
        assertEquals(401, call(() -> rest("employee2").getInstancesStatisticsByUser("employee1", current.toString(),
                currentEnd.toString())).getStatus());
        // An unknown user name gives 404.
        assertEquals(404, call(() -> rest("hr").getInstancesStatisticsByUser("nobody", current.toString(),
                currentEnd.toString())).getStatus());
        // Equal start and end dates are rejected here, unlike the per-type endpoint below, which
        // accepts them.
        assertEquals("400 START_DATE_IS_NOT_BEFORE_END_DATE", errors(() -> rest("employee1")
                .getInstancesStatisticsByLoggedUser(current.toString(), current.toString())));
        // A day.month.year text is not an ISO date and gives 400.
        assertEquals(400, call(() -> rest("employee1").getInstancesStatisticsByLoggedUser("1.10.2026", currentEnd.toString()))
                .getStatus());
    }

    @Test
    void todaysBalancesArePagedSortedAndFiltered() {
        // Page "0,2" is the first page of two rows. Sorted by available days descending, employee3
        // with 4.0 comes before employee1 with 3.0, out of 3 users counted.
        VacationTypeDataBean page = (VacationTypeDataBean) rest("hr").getVacationTimeForAllUsers(halfYear,
                PaginationModel.fromString("0,2"), SortingModel.fromString("AVAILABLE_DAYS,DESC"), FilterModel.fromString(""))
                .getEntity();
        assertEquals("[employee3 4.0 true, employee1 3.0 true] of 3", page.getUsers().stream()
                .map(user -> user.getUser().getName() + " " + user.getAvailableDays() + " " + user.getHasDefinition())
                .collect(Collectors.toList()) + " of " + page.getPagination().getAllItemsCount());
        // The second page holds the remaining user, employee2, who has no definition and shows
        // 0.0; a null filter is accepted.
        VacationTypeDataBean second = (VacationTypeDataBean) rest("hr").getVacationTimeForAllUsers(halfYear,
                PaginationModel.fromString("1,2"), SortingModel.fromString("AVAILABLE_DAYS,DESC"), null).getEntity();
        assertEquals("[employee2 0.0 false]", second.getUsers().stream()
                .map(user -> user.getUser().getName() + " " + user.getAvailableDays() + " " + user.getHasDefinition())
                .collect(Collectors.toList()).toString());
        // Filters are comma-separated column:operator:value triples. The upper-case WN matches the
        // lower-case letters in employee1's display name, and used days above 1 also holds for
        // employee1, who took 2.
        VacationTypeDataBean filtered = (VacationTypeDataBean) rest("hr").getVacationTimeForAllUsers(halfYear, null,
                SortingModel.fromString("USER_DISPLAY_NAME,ASC"),
                FilterModel.fromString("USER_DISPLAY_NAME:CONTAINS:WN,USED_DAYS:GREATER_THAN:1")).getEntity();
        assertEquals("[Emma Brown]", filtered.getUsers().stream().map(user -> user.getUser().getDisplayName())
                .collect(Collectors.toList()).toString());
        // An unknown type id gives 404.
        assertEquals(404, call(() -> rest("hr").getVacationTimeForAllUsers(999, null, null, null)).getStatus());
    }

    @Test
    void periodsPerUserFollowTheCallersRole() {
        // The same date as start and end is accepted here. Sorted by display name descending,
        // employee2 comes first with one entry whose start date is null, as it has no grant, and
        // each user is shown in team Dev.
        VacationTypeStatisticsBean all = (VacationTypeStatisticsBean) rest("hr").getInstancesStatisticsByVacationType(halfYear,
                currentEnd.toString(), currentEnd.toString(), PaginationModel.fromString("0,10"),
                SortingModel.fromString("USER_DISPLAY_NAME,DESC"), null).getEntity();
        assertEquals("[Eric Green [null] [Dev], Emma Brown [" + current + "] [Dev], Ella White [" + current + "] [Dev]]",
                all.getUserInstances().stream().map(user -> user.getUser().getDisplayName() + " "
                        + user.getInstances().stream().map(instance -> instance.getStartDate()).collect(Collectors.toList()) + " "
                        + user.getTeams().stream().map(team -> team.getName()).collect(Collectors.toList()))
                        .collect(Collectors.toList()).toString());
        // The supervisor sees all three team users, while an ordinary employee sees none.
        assertEquals(3, ((VacationTypeStatisticsBean) rest("supervisor1").getInstancesStatisticsByVacationType(halfYear,
                current.toString(), currentEnd.toString(), null, null, null).getEntity()).getUserInstances().size());
        assertEquals(0, ((VacationTypeStatisticsBean) rest("employee2").getInstancesStatisticsByVacationType(halfYear,
                current.toString(), currentEnd.toString(), null, null, null).getEntity()).getUserInstances().size());
        // A start after the end gives 400 with this endpoint's own error code.
        assertEquals("400 START_DATE_IS_NOT_BEFORE_OR_EQUALS_END_DATE", errors(() -> rest("hr")
                .getInstancesStatisticsByVacationType(halfYear, currentEnd.toString(), current.toString(), null, null, null)));
        assertEquals(404, call(() -> rest("hr").getInstancesStatisticsByVacationType(999, current.toString(),
                currentEnd.toString(), null, null, null)).getStatus());
    }

    @Test
    void paginationSortingAndFiltersAreParsedFromTheirQueryText() {
        // Page index 2 of size 10 covers offsets 20 to 30, that is index × size to (index + 1) ×
        // size.
        PaginationModel page = PaginationModel.fromString("2,10");
        assertEquals("20..30", page.getStartOffset() + ".." + page.getEndOffset());
        assertEquals(new SortingModel("AVAILABLE_DAYS", SortingType.DESC),
                SortingModel.fromString("AVAILABLE_DAYS,DESC"));
        // Each filter splits at its colons into column, operator and value.
        FilterModel filters = FilterModel.fromString("USER_DISPLAY_NAME:CONTAINS:em,USED_DAYS:GREATER_EQUAL_THAN:2");
        assertEquals("USER_DISPLAY_NAME CONTAINS em, USED_DAYS GREATER_EQUAL_THAN 2", filters.getFilters().stream()
                .map(filter -> filter.getColumnName() + " " + filter.getExpressionType() + " " + filter.getValue())
                .collect(Collectors.joining(", ")));
        // A blank entry before the comma is skipped, so the first filter is the USED_DAYS one.
        assertEquals(ExpressionType.EQUALS, FilterModel.fromString(" ,USED_DAYS:EQUALS:0").getFilters().get(0).getExpressionType());
        // Parts are not trimmed, so " 10" fails number parsing.
        assertThrows(NumberFormatException.class, () -> PaginationModel.fromString("2, 10"));
        // A single number without a page size is refused.
        assertThrows(IllegalArgumentException.class, () -> PaginationModel.fromString("2"));
        // The sort direction must match the enum constant exactly, so lower-case desc fails.
        assertThrows(IllegalArgumentException.class, () -> SortingModel.fromString("AVAILABLE_DAYS,desc"));
        // A filter needs a non-empty value and an operator known to ExpressionType.
        assertThrows(IllegalArgumentException.class, () -> FilterModel.fromString("USED_DAYS:EQUALS:"));
        assertThrows(IllegalArgumentException.class, () -> FilterModel.fromString("USED_DAYS:LIKE:2"));
    }
}
