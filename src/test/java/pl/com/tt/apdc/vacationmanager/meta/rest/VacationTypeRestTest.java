/*
 * REST tests for vacation types and the period preview, run as admin through rest(), which logs in
 * again on every call because some steps switch user. One test covers creation and its validation
 * errors, lookup, listing, the issue types added to the project, and deletion together with the
 * entitlements. Another switches how leave is taken and checks that half days turn into minutes
 * and back. The last checks period previews from month-end anchors across a year end. Leave.call
 * and Leave.errors turn thrown exceptions into a status or a status plus error types.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.ProjectManager;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.meta.bean.PeriodInfoBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeUpdateBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeUpdateInfoBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.Leave;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.VacationDefinitionRest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.call;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.errors;

/** J18 VacationTypeRest and J19 PeriodDefinitionRest behind the licence, as admin. */
class VacationTypeRestTest {

    private static TestHost testHost;
    private static JiraHost host;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    /**
     * Logs in as admin before each use, since the test may have switched to hr or another user.
     */
    private static VacationTypeRest rest() {
        host.loginAs("admin");
        return host.create(VacationTypeRest.class);
    }

    @Test
    void typesAreCreatedAsIssueTypesListedAndDeletedWithTheirEntitlements() {
        VacationTypeBean parental = Leave.createType(host, "Parental leave", VacationKindType.ONE_TIME, null, null, false,
                20.0, VacationDocumentPeriodType.DAILY_OR_HOURLY);
        VacationTypeBean halfYear = Leave.createType(host, "Half-year leave", VacationKindType.RECURRING, 6, "2024-10-01",
                true, 5.0, VacationDocumentPeriodType.DAILY_OR_HALF_DAILY);
        // A one-time type comes back with hasEndDate true and hasCarryOver false, next to its 20.0
        // day limit.
        assertEquals("ONE_TIME true false 20.0", parental.getKindType() + " " + parental.getHasEndDate() + " "
                + parental.getHasCarryOver() + " " + parental.getDefaultDayLimit());
        assertEquals("MONTHS 6 2024-10-01 true false", halfYear.getPeriodDefinition().getType() + " "
                + halfYear.getPeriodDefinition().getValue() + " " + halfYear.getPeriodDefinition().getStartDate() + " "
                + halfYear.getHasDayLimit() + " " + halfYear.getHasEndDate());

        // A 5-month period value and a -3 limit are both rejected; the two error types are
        // reported together in this order after status 400.
        assertEquals("400 INVALID_PERIOD_DEFINITION_VALUE,NEGATIVE_DAY_LIMIT", errors(() -> rest().createVacationType(
                Leave.createBean("Broken", VacationKindType.RECURRING, 5, "2024-02-01", true, -3.0,
                        VacationDocumentPeriodType.DAILY))));
        // The name clashes with Half-year leave regardless of case.
        assertEquals("400 ISSUE_TYPE_NAME_ALREADY_EXISTS", errors(() -> rest().createVacationType(Leave.createBean(
                "half-YEAR leave", VacationKindType.ONE_TIME, null, null, false, 1.0, VacationDocumentPeriodType.DAILY))));
        // An unknown id yields 404.
        assertEquals(404, call(() -> rest().getVacationTypeInfoById(999)).getStatus());
        assertEquals("Half-year leave", ((VacationTypeBean) rest().getVacationTypeInfoById(halfYear.getId()).getEntity()).getName());
        assertTrue(names().containsAll(Arrays.asList("Annual leave", "Parental leave", "Half-year leave")));
        List<String> projectIssueTypes = host.getComponent(ProjectManager.class).getProjectByCurrentKey(TestHost.PROJECT_KEY)
                .getIssueTypes().stream().map(IssueType::getName).collect(Collectors.toList());
        assertTrue(projectIssueTypes.containsAll(Arrays.asList("Parental leave", "Half-year leave")), projectIssueTypes.toString());

        // An entitlement is granted first so the deletion below can be shown to remove it.
        Leave.grant(host, parental.getId(), "employee3", LocalDate.parse("2026-12-01"), LocalDate.parse("2027-01-31"), 10.0);
        assertEquals(204, rest().removeVacationType(parental.getId()).getStatus());
        // Deleting the same type again reports 404.
        assertEquals(404, call(() -> rest().removeVacationType(parental.getId())).getStatus());
        assertTrue(Leave.instances(host, "employee3").isEmpty());
        host.loginAs("hr");
        // As hr, employee3 has no vacation definitions left.
        assertEquals(0, ((List<?>) host.create(VacationDefinitionRest.class).getVacationDefinitions("employee3", null).getEntity()).size());
        assertTrue(!names().contains("Parental leave"));
    }

    @Test
    void changingHowLeaveIsTakenTurnsHalfDaysIntoMinutesAndBack() {
        VacationTypeBean type = Leave.createType(host, "Study leave", VacationKindType.RECURRING, 6, "2024-10-01", false,
                4.5, VacationDocumentPeriodType.DAILY_OR_HALF_DAILY);
        Leave.grant(host, type.getId(), "employee1", LocalDate.parse("2025-10-01"), null, 4.5);
        // After a 4.5-day grant, the update info reports an instance with an available half day.
        assertTrue(((VacationTypeUpdateInfoBean) rest().getVacationTypeUpdateInfo(type.getId()).getEntity()).isAnyInstanceHasAvailableHalfDay());

        // Worked example: switching to hourly with 240 minutes per half day turns the 4.5
        // available days into 4.0 days and 240 minutes.
        assertEquals(204, rest().updateVacationType(type.getId(),
                update(VacationDocumentPeriodType.DAILY_OR_HOURLY, null, 240)).getStatus());
        assertEquals("4.0 days 240 min", firstPeriod());
        assertTrue(((VacationTypeUpdateInfoBean) rest().getVacationTypeUpdateInfo(type.getId()).getEntity()).isAnyInstanceHasNonZeroAvailableMinutes());
        assertEquals(VacationDocumentPeriodType.DAILY_OR_HOURLY,
                ((VacationTypeBean) rest().getVacationTypeInfoById(type.getId()).getEntity()).getVacationDocumentPeriodType());

        // Switching back turns those 240 minutes into a half day again: 4.5 days and 0 minutes.
        assertEquals(204, rest().updateVacationType(type.getId(),
                update(VacationDocumentPeriodType.DAILY_OR_HALF_DAILY, 240, null)).getStatus());
        assertEquals("4.5 days 0 min", firstPeriod());

        // A null period type and a negative minute count give both errors.
        assertEquals("400 VACATION_DOCUMENT_PERIOD_TYPE_EMPTY,ERROR_UPDATING_VACATION_TYPE",
                errors(() -> rest().updateVacationType(type.getId(), update(null, -5, null))));
        // An unknown id returns a 400 response instead of throwing, so its status is read
        // directly.
        assertEquals(400, rest().updateVacationType(999, update(VacationDocumentPeriodType.DAILY, null, null)).getStatus());
    }

    @Test
    void periodPreviewWalksMonthEndPeriodsAcrossTheYearEnd() {
        // Worked example: quarters from 15 February, so the period holding 2026-12-31 is 15
        // November to 14 February; the future lists are starts then ends in forward order, and the
        // past lists run backwards from the nearest.
        PeriodInfoBean quarter = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> preview(3, "2024-02-15", "2026-12-31"));
        assertEquals("2026-11-15..2027-02-14 next [2027-02-15, 2027-05-15] [2027-05-14, 2027-08-14]"
                + " before [2026-08-15, 2026-05-15] [2026-11-14, 2026-08-14]", describe(quarter));

        // Monthly from 31 January: the next starts are 31 January and 28 February, since February
        // has no 31st, and the matching ends are the days before the following starts, 27 February
        // and 30 March.
        PeriodInfoBean month = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> preview(1, "2024-01-31", "2026-12-31"));
        assertEquals("2026-12-31..2027-01-30 next [2027-01-31, 2027-02-28] [2027-02-27, 2027-03-30]"
                + " before [2026-11-30, 2026-10-31] [2026-12-30, 2026-11-29]", describe(month));
    }

    private static PeriodInfoBean preview(int months, String start, String checkDate) {
        PeriodInfoBean bean = new PeriodInfoBean();
        bean.setPeriodType(PeriodDefinitionValueType.MONTHS);
        bean.setPeriodValue(months);
        bean.setPeriodStartDate(start);
        bean.setCheckDate(checkDate);
        // Asks for two future and two past periods.
        bean.setCheckDatesCount(2);
        host.loginAs("admin");
        return (PeriodInfoBean) host.create(PeriodDefinitionRest.class).getPeriodDates(bean).getEntity();
    }

    private static String describe(PeriodInfoBean period) {
        return period.getStartDate() + ".." + period.getEndDate() + " next " + period.getFutureStartDates() + " "
                + period.getFutureEndDates() + " before " + period.getPastStartDates() + " " + period.getPastEndDates();
    }

    /**
     * Only the period type and the two minute conversions vary; worklog use and the 4.5-day limit
     * stay fixed.
     */
    private static VacationTypeUpdateBean update(VacationDocumentPeriodType periodType, Integer minutesToHalfDay,
            Integer minutesFromHalfDay) {
        VacationTypeUpdateBean bean = new VacationTypeUpdateBean();
        bean.setVacationDocumentPeriodType(periodType);
        bean.setMinutesCountToChangeToHalfDays(minutesToHalfDay);
        bean.setMinutesCountToGetFromHalfDays(minutesFromHalfDay);
        bean.setUseWorklog(false);
        bean.setDefaultDayLimit(4.5);
        return bean;
    }

    /**
     * Picks employee1's instance starting 2025-10-01; get throws if the grant above is absent.
     */
    private static String firstPeriod() {
        UserVacationInstanceResponseBean first = Leave.instances(host, "employee1").stream()
                .filter(instance -> instance.getStartDate().equals("2025-10-01")).findFirst().get();
        return first.getAvailableDays() + " days " + first.getAvailableMinutes() + " min";
    }

    /**
     * The entity is cast to a list of VacationTypeBean without a check.
     */
    @SuppressWarnings("unchecked")
    private static List<String> names() {
        return ((List<VacationTypeBean>) rest().getAllVacationTypes().getEntity()).stream().map(VacationTypeBean::getName)
                .collect(Collectors.toList());
    }
}
