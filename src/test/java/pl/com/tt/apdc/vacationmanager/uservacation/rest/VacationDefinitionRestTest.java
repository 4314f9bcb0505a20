/*
 * Drives VacationDefinitionRest and VacationInstanceRest as hr and as plain users. The tests cover
 * granting entitlements and the periods they generate, refused grants, listing, changing a
 * recurring day limit and deleting with all the definition's periods. They also cover editing
 * periods, appending a recurring period and listing periods within a date range with its access
 * rules. The three types created in start are shared by both tests. The first test grants to
 * employee1 and employee2, and the second grants to employee3 and looks up periods by employee3 in
 * periodId. Refusals are checked through Leave.errors or message, which read the error body
 * whether the call returns or throws it.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.Leave;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.RecurringInstanceAddBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceUpdateRequestBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationDefinitionUpdateBean;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.call;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.definition;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.errors;
import static pl.com.tt.apdc.vacationmanager.uservacation.Leave.period;

/**
 * J20 VacationDefinitionRest and J21 VacationInstanceRest behind the licence, as hr: a recurring half-year type from
 * 1 October (its periods cross the year end) with carry-over, a one-time type counted in days or hours, a one-time
 * type without a day limit.
 */
class VacationDefinitionRestTest {

    private static TestHost testHost;
    private static JiraHost host;
    /**
     * Shared type ids, set once in start.
     */
    private static int halfYear;
    private static int parental;
    private static int sabbatical;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
        halfYear = Leave.createType(host, "Half-year leave", VacationKindType.RECURRING, 6, "2024-10-01", true, 5.0,
                VacationDocumentPeriodType.DAILY_OR_HALF_DAILY).getId();
        parental = Leave.createType(host, "Parental leave", VacationKindType.ONE_TIME, null, null, false, 20.0,
                VacationDocumentPeriodType.DAILY_OR_HOURLY).getId();
        sabbatical = Leave.createType(host, "Sabbatical", VacationKindType.ONE_TIME, null, null, false, null,
                VacationDocumentPeriodType.DAILY).getId();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    /**
     * Logs in first, so the resource acts for that user; the same holds for instances.
     */
    private static VacationDefinitionRest definitions(String userName) {
        host.loginAs(userName);
        return host.create(VacationDefinitionRest.class);
    }

    private static VacationInstanceRest instances(String userName) {
        host.loginAs(userName);
        return host.create(VacationInstanceRest.class);
    }

    @Test
    void entitlementsAreGrantedListedChangedAndDeletedWithTheirPeriods() throws Exception {
        UserVacationDefinitionBean granted = (UserVacationDefinitionBean) definitions("hr").addVacationDefinition(
                definition(halfYear, "employee1", "2025-10-01", null, 5.0)).getEntity();
        assertEquals("employee1 Half-year leave 5.0", granted.getUserName() + " " + granted.getVacationTypeName() + " "
                + granted.getDayLimit());
        // A half-year period from 1 October runs across the year end to 31 March.
        assertEquals("2025-10-01..2026-03-31 5.0+0.0=5.0 used 0.0", period(host, "employee1", LocalDate.parse("2025-10-01")));
        // The next period carries the unused 5 days over: 5+5=10.
        assertEquals("2026-04-01..2026-09-30 5.0+5.0=10.0 used 0.0", period(host, "employee1", LocalDate.parse("2026-04-01")));
        assertEquals(201, definitions("hr").addVacationDefinition(
                definition(parental, "employee2", "2026-12-01", "2027-01-31", 10.0)).getStatus());
        Response withoutLimit = definitions("hr").addVacationDefinition(
                definition(sabbatical, "employee2", "2027-01-01", "2027-06-30", null));
        // A definition granted without a day limit reports 0.0.
        assertEquals("201 0.0", withoutLimit.getStatus() + " " + ((UserVacationDefinitionBean) withoutLimit.getEntity()).getDayLimit());

        assertEquals("400 DAY_LIMIT_IS_NEGATIVE", errors(grant(halfYear, "employee2", "2025-10-01", null, -2.0)));
        // A second recurring grant of the same type to the same user is refused, whatever its
        // start.
        assertEquals("The user already has the recurring vacation type Half-year leave.",
                message(grant(halfYear, "employee1", "2026-01-01", null, 5.0)));
        assertEquals("The start date cannot be empty.", message(grant(parental, "employee3", null, "2027-01-31", 2.0)));
        // A limit of 2.5 is refused as a format error.
        assertEquals("400 DAY_LIMIT_FORMAT_IS_INVALID", errors(grant(parental, "employee3", "2026-12-01", "2027-01-31", 2.5)));
        // Refused with the general adding error, not a field-specific one.
        assertEquals("400 ERROR_ADDING_VACATION_DEFINITION", errors(grant(parental, "employee3", "2027-02-01", "2027-02-03", 5.0)));

        // Without a type filter both of employee2's definitions are listed; the helper sorts them.
        assertEquals("[employee2 Parental leave, employee2 Sabbatical]", list("employee2", null));
        assertEquals("[employee2 Sabbatical]", list("employee2", sabbatical));

        VacationDefinitionUpdateBean limit = new VacationDefinitionUpdateBean();
        limit.setDayLimit(6.0);
        UserVacationDefinitionBean changed = (UserVacationDefinitionBean) definitions("hr")
                .updateRecurringVacationDefinition(granted.getId(), limit).getEntity();
        assertEquals("employee1 6.0", changed.getUserName() + " " + changed.getDayLimit());
        Integer oneTimeId = ((UserVacationDefinitionBean) withoutLimit.getEntity()).getId();
        // The lambda wraps the checked VacmanException because Supplier cannot throw it; errors
        // still sees the thrown refusal through call.
        assertEquals("400 VACATION_DEFINITIONS_NOT_RECURRING", errors(() -> {
            try {
                return definitions("hr").updateRecurringVacationDefinition(oneTimeId, limit);
            } catch (VacmanException e) {
                throw new IllegalStateException(e);
            }
        }));

        // Ids are collected before the delete so the test can check afterwards that none of them
        // resolves any more.
        List<Integer> periods = Leave.instances(host, "employee1").stream().map(UserVacationInstanceResponseBean::getId)
                .collect(Collectors.toList());
        assertEquals(204, definitions("hr").deleteVacationDefinition(granted.getId()).getStatus());
        UserVacationInstanceService instanceService = host.getComponent(UserVacationInstanceService.class);
        assertEquals(Collections.emptyList(), periods.stream().filter(id -> instanceService.getById(id) != null)
                .collect(Collectors.toList()));
        // Deleting again answers 404 by throwing, hence wrapped in call.
        assertEquals(404, call(() -> definitions("hr").deleteVacationDefinition(granted.getId())).getStatus());
    }

    @Test
    void periodsAreEditedExtendedAndListedAcrossTheYearEnd() {
        Integer recurring = Leave.grant(host, halfYear, "employee3", LocalDate.parse("2025-10-01"), null, 4.0).getId();
        Integer oneTime = Leave.grant(host, parental, "employee3", LocalDate.parse("2026-12-01"), LocalDate.parse("2027-01-31"), 10.0).getId();
        Integer oneTimePeriod = periodId("2026-12-01");

        // Extends the one-time period by a month and gives it 120 minutes; the answer carries the
        // new values.
        UserVacationInstanceResponseBean edited = (UserVacationInstanceResponseBean) instances("hr").updateInstance(oneTimePeriod,
                edit("2026-12-01", "2027-02-28", 12.0, 12.0, 120)).getEntity();
        assertEquals("2026-12-01..2027-02-28 12.0 120", edited.getStartDate() + ".." + edited.getEndDate() + " "
                + edited.getAvailableDays() + " " + edited.getAvailableMinutes());
        // Four errors come back together, in this order, for one request with a start after its
        // end, negative minutes and days, and a non-integer entitled value.
        assertEquals("400 MINUTES_NEGATIVE,START_DATE_AFTER_END_DATE,VALUE_NOT_INTEGER,DAYS_NEGATIVE",
                errors(() -> instances("hr").updateInstance(oneTimePeriod, edit("2027-03-01", "2027-02-28", -1.0, 1.5, -5))));
        // Null dates leave the period's dates unchanged; entitled and available are set
        // independently.
        assertEquals(200, instances("hr").updateInstance(periodId("2025-10-01"), edit(null, null, 6.0, 6.5, null)).getStatus());
        // Available becomes 6.5, not entitled plus carry-over.
        assertEquals("2025-10-01..2026-03-31 6.0+0.0=6.5 used 0.0", period(host, "employee3", LocalDate.parse("2025-10-01")));

        // Latest end among employee3's periods; the one-time period also starts on a 1st, so it is
        // left out by id.
        LocalDate lastEnd = Leave.instances(host, "employee3").stream().filter(instance -> instance.getStartDate().endsWith("-01")
                && !instance.getId().equals(oneTimePeriod)).map(instance -> LocalDate.parse(instance.getEndDate()))
                .max(LocalDate::compareTo).get();
        UserVacationInstanceResponseBean next = (UserVacationInstanceResponseBean) instances("hr")
                .addRecurringInstance(recurring, days(6.0)).getEntity();
        // The appended period starts the day after that end, lasts six months and carries nothing
        // over.
        assertEquals(lastEnd.plusDays(1) + ".." + lastEnd.plusDays(1).plusMonths(6).minusDays(1) + " 6.0+0.0=6.0",
                next.getStartDate() + ".." + next.getEndDate() + " " + next.getEntitledDays() + "+" + next.getCarryOverDays()
                        + "=" + next.getAvailableDays());
        assertEquals("400 DAYS_NEGATIVE", errors(() -> instances("hr").addRecurringInstance(recurring, days(-1.0))));
        // Appending to a one-time definition is refused with 400.
        assertEquals(400, call(() -> instances("hr").addRecurringInstance(oneTime, days(1.0))).getStatus());

        // The range from 1 March to 15 April overlaps the two adjacent half-year periods.
        assertEquals("[2025-10-01, 2026-04-01]", starts(instances("hr").getInstancesInfoByUser("employee3", "2026-03-01", "2026-04-15")));
        // A user may list their own periods; this range hits the October period and the one-time
        // period from 1 December.
        assertEquals("[2026-10-01, 2026-12-01]", starts(instances("employee3").getInstancesInfoByUser("employee3", "2026-12-15", "2027-01-15")));
        // A start without an end is refused as a required field.
        assertEquals("400 FIELD_REQUIRED", errors(() -> instances("hr").getInstancesInfoByUser("employee3", "2026-12-15", null)));
        // Listing another user's periods is refused with 401.
        assertEquals(401, call(() -> instances("employee2").getInstancesInfoByUser("employee3", null, null)).getStatus());
    }

    /**
     * Deferred grant call as hr, so errors and message can catch a thrown refusal.
     */
    private static Supplier<Response> grant(int typeId, String userName, String start, String end, Double dayLimit) {
        return () -> definitions("hr").addVacationDefinition(definition(typeId, userName, start, end, dayLimit));
    }

    private static String message(Supplier<Response> call) {
        // Message of the first error only.
        return ((ErrorContainerBean) call(call).getEntity()).getErrors().get(0).getMessage();
    }

    @SuppressWarnings("unchecked")
    private static String list(String userName, Integer typeId) {
        // Each definition as "user type", sorted so the order of the answer does not matter.
        return ((List<UserVacationDefinitionBean>) definitions("hr").getVacationDefinitions(userName, typeId).getEntity())
                .stream().map(bean -> bean.getUserName() + " " + bean.getVacationTypeName()).sorted()
                .collect(Collectors.toList()).toString();
    }

    private static Integer periodId(String start) {
        // get throws NoSuchElementException when no employee3 period starts on that day.
        return Leave.instances(host, "employee3").stream().filter(instance -> instance.getStartDate().equals(start))
                .findFirst().get().getId();
    }

    private static UserVacationInstanceUpdateRequestBean edit(String start, String end, Double entitled, Double available,
            Integer minutes) {
        UserVacationInstanceUpdateRequestBean bean = new UserVacationInstanceUpdateRequestBean();
        bean.setStartDate(start);
        bean.setEndDate(end);
        bean.setEntitledDays(entitled);
        bean.setAvailableDays(available);
        bean.setAvailableMinutes(minutes);
        return bean;
    }

    private static RecurringInstanceAddBean days(Double entitledDays) {
        RecurringInstanceAddBean bean = new RecurringInstanceAddBean();
        bean.setEntitledDays(entitledDays);
        return bean;
    }

    @SuppressWarnings("unchecked")
    private static String starts(Response instances) {
        // Start dates only, sorted, as a list string.
        return ((List<UserVacationInstanceResponseBean>) instances.getEntity()).stream()
                .map(UserVacationInstanceResponseBean::getStartDate).sorted().collect(Collectors.toList()).toString();
    }
}
