/*
 * Tests the UserVacationRest balance preview, the colleague-on-leave check and the upcoming team
 * vacations. It also tests how approved leave is booked against a user's periods and carried over.
 * One host, the Dev team and two extra types are created once in start and shared by all three
 * tests. The annual-leave requests are booked for employee1, employee3 and employee2 respectively,
 * each with its own grant. rest logs in before creating the resource, so each call runs as the
 * user named there. Dates are passed to the preview in the picker format, and the tests show that
 * ISO dates are refused.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.Leave;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.HasVacationResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UpcomingVacationsBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceUpdateRequestBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationInfoRequestBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationInfoResponseBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentBean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.call;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.period;

/**
 * J23-J25 UserVacationRest behind the licence, and the booking of approved leave they show: team Dev (employee1-3,
 * supervisor1), the setup's "Annual leave" (yearly from 1 January, days or half days, no carry-over), a one-time type
 * in days or hours and a half-year type from 1 October with carry-over.
 */
class UserVacationRestTest {

    /**
     * Id of the setup's annual leave type.
     */
    private static final int ANNUAL = 1;
    /**
     * Picker format: day without padding, English month abbreviation and two-digit year.
     */
    private static final DateTimeFormatter PICKER = DateTimeFormatter.ofPattern("d/MMM/yy", Locale.ENGLISH);

    private static TestHost testHost;
    private static JiraHost host;
    /**
     * Team id passed to upcomingVacations.
     */
    private static Integer team;
    private static int parental;
    private static int halfYear;
    /**
     * Captured once when the class loads, so all tests share one "today".
     */
    private static LocalDate today = LocalDate.now();

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
        team = Leave.team(host, "Dev", "supervisor1", "employee1", "employee2", "employee3").getId();
        parental = Leave.createType(host, "Parental leave", VacationKindType.ONE_TIME, null, null, false, 20.0,
                VacationDocumentPeriodType.DAILY_OR_HOURLY).getId();
        halfYear = Leave.createType(host, "Half-year leave", VacationKindType.RECURRING, 6, "2024-10-01", true, 5.0,
                VacationDocumentPeriodType.DAILY_OR_HALF_DAILY).getId();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    /**
     * Logs in first, so the resource is created and called as that user.
     */
    private static UserVacationRest rest(String userName) {
        host.loginAs(userName);
        return host.create(UserVacationRest.class);
    }

    /** A Monday one or two weeks ahead whose week lies in one year. */
    private static LocalDate monday(int weeks) {
        LocalDate monday = today.plusWeeks(weeks).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // If the Friday of that week falls into the next year, moves one week on; this keeps the
        // whole Monday–Friday in one annual period starting 1 January.
        return monday.getYear() == monday.plusDays(4).getYear() ? monday : monday.plusWeeks(1);
    }

    @Test
    void balancePreviewCountsWorkingDaysHalfDaysAndMinutesAndNamesEachOverlap() {
        LocalDate monday = monday(1);
        // Granted from 1 January of last year, so both last year's and this year's periods exist.
        Leave.grant(host, ANNUAL, "employee1", LocalDate.of(today.getYear() - 1, 1, 1), null, 26.0);
        // Books Monday–Tuesday and Thursday, which is 3 days used and leaves 26-3=23.
        Leave.approve(host, Leave.request(host, "employee1", ANNUAL, monday, monday.plusDays(1)));
        Leave.approve(host, Leave.request(host, "employee1", ANNUAL, monday.plusDays(3), monday.plusDays(3)));

        // A Monday–Friday preview as hr selects 5 working days, although 3 of them are already
        // booked.
        VacationInfoResponseBean week = preview("hr", info("employee1", ANNUAL, PeriodType.DAILY, monday, monday.plusDays(4)));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("MM.dd");
        // A one-day booking is shown without a range dash.
        assertEquals("There is already a vacation on: (" + monday.format(day) + " - " + monday.plusDays(1).format(day)
                + "), (" + monday.plusDays(3).format(day) + ")", week.getValidation());
        // The period start comes back as a timestamp at midnight; used and left reflect the 3
        // approved days.
        assertEquals("Emma Brown " + monday.getYear() + "-01-01 00:00:00.0 26.0 used 3.0 left 23.0 selected 5.0",
                week.getReporter() + " " + week.getPeriodStart() + " " + week.getEntitledDays() + " used " + week.getUsedDays()
                        + " left " + week.getAvailableDays() + " selected " + week.getSelectedDays());

        // An AM half day on the free Friday with no end date counts 0.5 days and passes
        // validation.
        VacationInfoRequestBean halfDay = info(null, ANNUAL, PeriodType.HALF_DAILY, monday.plusDays(4), null);
        halfDay.setRequestedHalfDay(HalfDayType.AM);
        VacationInfoResponseBean friday = preview("employee1", halfDay);
        assertEquals("null 0.5", friday.getValidation() + " " + friday.getSelectedDays());

        Leave.grant(host, parental, "employee2", today, today.plusDays(60), 10.0);
        // Sets 120 minutes on the new one-time period; its dates and day counts are sent again
        // unchanged.
        UserVacationInstanceUpdateRequestBean minutes = new UserVacationInstanceUpdateRequestBean();
        minutes.setStartDate(today.toString());
        minutes.setEndDate(today.plusDays(60).toString());
        minutes.setEntitledDays(10.0);
        minutes.setAvailableDays(10.0);
        minutes.setAvailableMinutes(120);
        host.loginAs("hr");
        host.create(VacationInstanceRest.class).updateInstance(Leave.instances(host, "employee2").stream()
                .filter(instance -> instance.getStartDate().equals(today.toString())).findFirst().get().getId(), minutes);
        // Asks for 90 minutes by the hour, which selects 0.0 days and leaves 120-90=30 minutes.
        VacationInfoRequestBean hours = info(null, parental, PeriodType.HOURLY, monday, null);
        hours.setRequestedMinutes(90);
        VacationInfoResponseBean ninetyMinutes = preview("employee2", hours);
        assertEquals("0.0 days 90 of 120 min, 30 left", ninetyMinutes.getSelectedDays() + " days "
                + ninetyMinutes.getSelectedMinutes() + " of " + ninetyMinutes.getAvailableMinutes() + " min, "
                + ninetyMinutes.getRemainingMinutes() + " left");

        VacationInfoRequestBean isoDate = info(null, ANNUAL, PeriodType.DAILY, null, null);
        // An ISO date instead of the picker format is refused, with error type "2" first.
        isoDate.setSelectedStartDate(monday.toString());
        assertEquals("2", ((ErrorContainerBean) rest("employee1").getVacationInfo(isoDate).getEntity()).getErrors().get(0).getType());
        // An unknown type id gives 400 as a returned response, not a thrown one.
        assertEquals(400, rest("employee1").getVacationInfo(info(null, 999, PeriodType.DAILY, monday, monday)).getStatus());
    }

    @Test
    void colleaguesAreWarnedOfLeaveAndTeamsSeeWhatIsComing() {
        LocalDate workday = today.plusDays(1);
        // Skips weekends, so the leave lands on the next weekday after today.
        while (workday.getDayOfWeek() == DayOfWeek.SATURDAY || workday.getDayOfWeek() == DayOfWeek.SUNDAY) {
            workday = workday.plusDays(1);
        }
        Leave.grant(host, ANNUAL, "employee3", LocalDate.of(today.getYear(), 1, 1), null, 26.0);
        VacationDocumentBean leave = Leave.request(host, "employee3", ANNUAL, workday, workday);
        Leave.approve(host, leave);

        // From a Friday the next weekday is 3 days ahead (Monday), so a warning window of at least
        // 3 days always covers the booked leave.
        assertTrue(testHost.configuration().getDaysBeforeLeaveWarning() >= 3);
        HasVacationResponseBean onLeave = (HasVacationResponseBean) rest("employee2").isOnVacation("employee3").getEntity();
        assertTrue(onLeave.isHasVacation());
        // The message starts with the type name, the picker-formatted range and "1 d"; the rest of
        // the text is not compared.
        assertTrue(onLeave.getMessage().startsWith("Leave (Annual leave) " + workday.format(PICKER) + " - "
                + workday.format(PICKER) + ", 1 d, starts "), onLeave.getMessage());
        HasVacationResponseBean free = (HasVacationResponseBean) rest("employee3").isOnVacation("employee2").getEntity();
        // A colleague without booked leave gets false and a null message.
        assertEquals("false null", free.isHasVacation() + " " + free.getMessage());
        // Refused by throwing, hence wrapped in call.
        assertEquals(404, call(() -> rest("employee3").isOnVacation("nobody")).getStatus());

        // Asks for the real team and the unknown id 999; the known team's documents still come
        // back alongside the errors.
        UpcomingVacationsBean upcoming = (UpcomingVacationsBean) rest("hr").upcomingVacations(Arrays.asList(team, 999)).getEntity();
        assertTrue(upcoming.getVacationDocuments().stream().anyMatch(doc -> doc.getIssueKey().equals(leave.getIssueKey())));
        // The two error types are compared in order, as a list string.
        assertEquals("[TEAM_NOT_EXIST, NO_TEAM_PERMISSION]", upcoming.getErrors().stream().map(ErrorInfoBean::getType)
                .collect(Collectors.toList()).toString());
        // With no teams given, employee2 does not see employee3's leave.
        assertFalse(((UpcomingVacationsBean) rest("employee2").upcomingVacations(null).getEntity()).getVacationDocuments()
                .stream().anyMatch(doc -> doc.getIssueKey().equals(leave.getIssueKey())));
    }

    @Test
    void leaveApprovedInAnEarlierPeriodMovesCarryOverOnlyForATypeWithCarryOver() {
        int lastYear = today.getYear() - 1;
        Leave.grant(host, ANNUAL, "employee2", LocalDate.of(lastYear, 1, 1), null, 20.0);
        // The first Monday on or after 1 June last year, so the 3-day request covers Monday to
        // Wednesday.
        LocalDate june = LocalDate.of(lastYear, 6, 1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        Leave.approve(host, Leave.request(host, "employee2", ANNUAL, june, june.plusDays(2)));
        // substring(12) drops the "yyyy-01-01.." prefix. Last year ends 20-3=17, yet this year
        // gets 20+0=20 because annual leave has no carry-over.
        assertEquals(lastYear + "-12-31 20.0+0.0=17.0 used 3.0", period(host, "employee2", LocalDate.of(lastYear, 1, 1)).substring(12));
        assertEquals(today.getYear() + "-12-31 20.0+0.0=20.0 used 0.0", period(host, "employee2", LocalDate.of(today.getYear(), 1, 1)).substring(12));

        // Start of the half-year period holding today for periods starting 1 October and 1 April.
        // A month from 10 gives October and from 4 gives April. Any other month gives January,
        // which the next line moves back to 1 October of last year; for example, February gives
        // last year's 1 October.
        LocalDate current = LocalDate.of(today.getYear(), today.getMonthValue() >= 10 ? 10 : today.getMonthValue() >= 4 ? 4 : 1, 1);
        current = current.getMonthValue() == 1 ? current.minusMonths(3) : current;
        LocalDate previous = current.minusMonths(6);
        // Granted from the previous period's start, so the previous and the current periods both
        // exist.
        Leave.grant(host, halfYear, "employee2", previous, null, 5.0);
        LocalDate first = previous.with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        // Monday and Tuesday of the first week of the previous period: 2 days used.
        Leave.approve(host, Leave.request(host, "employee2", halfYear, first, first.plusDays(1)));
        // substring(22) drops "start..end". The previous period ends 5-2=3, and the current one
        // carries those 3 days over to reach 5+3=8.
        assertEquals(" 5.0+0.0=3.0 used 2.0", period(host, "employee2", previous).substring(22));
        assertEquals(" 5.0+3.0=8.0 used 0.0", period(host, "employee2", current).substring(22));
    }

    private static VacationInfoRequestBean info(String reporter, int typeId, PeriodType periodType, LocalDate start,
            LocalDate end) {
        VacationInfoRequestBean bean = new VacationInfoRequestBean();
        bean.setReporter(reporter);
        bean.setVacationTypeId(typeId);
        bean.setPeriodType(periodType);
        // Dates are formatted with PICKER; a null date stays null.
        bean.setSelectedStartDate(start == null ? null : start.format(PICKER));
        bean.setSelectedEndDate(end == null ? null : end.format(PICKER));
        return bean;
    }

    private static VacationInfoResponseBean preview(String userName, VacationInfoRequestBean request) {
        return (VacationInfoResponseBean) rest(userName).getVacationInfo(request).getEntity();
    }
}
