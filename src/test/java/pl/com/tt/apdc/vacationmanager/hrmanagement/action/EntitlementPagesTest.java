/*
 * Drives the HR entitlement actions in process. Each test builds an action from an alias and a map
 * of request parameters, then runs either a command method or the validate-then-execute path in
 * run. It checks the returned result, the rendered template, the redirect Location header and,
 * through definitions, what the REST layer then reports for a user. All tests share one host, one
 * team and the two leave types created in start, so grants and definitions made by one test stay
 * visible to the tests that follow. User ids 10004, 10005 and 10006 belong to employee1, employee2
 * and employee3 on this host, as the pages below show.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.Leave;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.VacationDefinitionRest;

import webwork.action.ActionContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J20 and J21's pages for HR behind the licence: ManageVacationDefinitions (!details, !addUserVacationDefinition),
 * AddVacationDefinitions, DetailsRecurringVacation and DetailsOneTimeVacation; team Dev (employee1-3), a half-year
 * type from 1 October with carry-over and a one-time type in days or hours.
 */
class EntitlementPagesTest {

    /**
     * Action aliases; a suffix such as "!details" picks the command method, and the redirects
     * point at "!default.jspa" of these same aliases.
     */
    private static final String MANAGE = "VacationManager.ManageVacationDefinitions";
    private static final String ADD = "VacationManager.AddVacationDefinitions";
    private static final String RECURRING = "VacationManager.DetailsRecurringVacation";
    private static final String ONE_TIME = "VacationManager.DetailsOneTimeVacation";

    private static TestHost testHost;
    private static JiraHost host;
    /**
     * Ids of the two leave types, kept as strings because they are sent as request parameters.
     */
    private static String halfYear;
    private static String parental;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
        Leave.team(host, "Dev", "supervisor1", "employee1", "employee2", "employee3");
        // Recurring type with carry-over, in six-month periods counted from 2024-10-01; the
        // details page below shows periods from 1 October to 31 March and from 1 April to 30
        // September, and the 5.0 reappears as the prefilled day limit on the add form.
        halfYear = Leave.createType(host, "Half-year leave", VacationKindType.RECURRING, 6, "2024-10-01", true, 5.0,
                VacationDocumentPeriodType.DAILY_OR_HALF_DAILY).getId().toString();
        // One-time type with no period length or start and no carry-over, measured in days or
        // hours.
        parental = Leave.createType(host, "Parental leave", VacationKindType.ONE_TIME, null, null, false, 20.0,
                VacationDocumentPeriodType.DAILY_OR_HOURLY).getId().toString();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void theListPageAddsOneEntitlementByTypeIdAndLeadsToItsDetails() throws Exception {
        host.loginAs("employee1");
        // An employee gets invalid-permissions where HR below gets invalid-license, so for
        // employee1 the permission check decides the result.
        assertEquals("invalid-permissions", host.createAction(MANAGE, params()).execute());
        host.loginAs("hr");
        ManageVacationDefinitions list = host.createAction(MANAGE, params("vacationKindId", halfYear));
        // This host is unlicensed, so execute returns invalid-license; the test then renders the
        // success template from the same action to inspect the page.
        assertEquals("invalid-license", list.execute());
        String html = host.render(MANAGE, list, "success");
        assertTrue(html.contains("<option value=\"" + parental + "\">Parental leave</option>\n"));
        // This row ties id 10006 to employee3, the id used for the additions below.
        assertTrue(html.contains("<td>10006</td><td>employee3</td><td>Ella White</td>"));

        // Adds a one-time entitlement of 3 days for employee3 over a period that crosses the year
        // end, 2026-12-28 to 2027-01-08.
        ManageVacationDefinitions add = host.createAction(MANAGE + "!addUserVacationDefinition", params("vacationKindId", parental,
                "userIdToAdd", "10006", "dayLimit", "3", "startDate", "2026-12-28", "validThrough", "2027-01-08"));
        assertEquals("success", add.doAddUserVacationDefinition());
        assertEquals("[Parental leave 2026-12-28..2027-01-08 3.0]", definitions("employee3"));

        host.loginAs("hr");
        // doDetails answers none and sends a redirect instead of rendering; for a recurring type
        // the target is the recurring details page, and userIdToAdd is passed on there as userId.
        assertEquals("none", host.<ManageVacationDefinitions>createAction(MANAGE + "!details", params("vacationKindId", halfYear,
                "userIdToAdd", "10004")).doDetails());
        assertEquals(RECURRING + "!default.jspa?vacationKindId=" + halfYear + "&userId=10004",
                ActionContext.getResponse().getHeader("Location"));
        // The same call for the one-time type lands on the one-time details page.
        host.<ManageVacationDefinitions>createAction(MANAGE + "!details", params("vacationKindId", parental, "userIdToAdd", "10006"))
                .doDetails();
        assertEquals(ONE_TIME + "!default.jspa?vacationKindId=" + parental + "&userId=10006",
                ActionContext.getResponse().getHeader("Location"));
    }

    @Test
    void entitlementsAreAddedForSeveralUsersSkippingThoseWhoHaveTheType() throws Exception {
        // employee1 already has the half-year type, so the batch below must skip that user.
        Leave.grant(host, Integer.parseInt(halfYear), "employee1", LocalDate.parse("2025-10-01"), null, 5.0);
        host.loginAs("hr");
        // usersToEdit carries several user ids separated by semicolons, here employee1 and
        // employee2.
        AddVacationDefinitions form = host.createAction(ADD + "!default", params("vacationKind", halfYear, "usersToEdit", "10004;10005"));
        assertEquals("success", form.doDefault());
        String html = host.render(ADD, form, "success");
        assertTrue(html.contains("<li>These users already have this vacation type: employee1, </li>"));
        assertTrue(html.contains("<input type=\"text\" name=\"dayLimit\" value=\"5.0\">"));
        // Without a vacationKind the form still opens and keeps the chosen ids in its usersToEdit
        // input.
        AddVacationDefinitions noType = host.createAction(ADD + "!default", params("usersToEdit", "10004"));
        assertEquals("success", noType.doDefault());
        assertTrue(host.render(ADD, noType, "success").contains("name=\"usersToEdit\" value=\"10004\""));

        // For this half-daily type a limit of 2.3 is refused with "Incorrect value.", while 2.5
        // further down is accepted.
        AddVacationDefinitions third = host.createAction(ADD, params("action", "Add", "vacationKind", halfYear,
                "usersToEdit", "10004;10005", "startDate", "2025-10-01", "dayLimit", "2.3"));
        assertEquals("input", run(third));
        assertTrue(host.render(ADD, third, "input").contains("<li>Incorrect value.</li>"));
        // The period 2027-02-01 to 2027-02-03 counts 3 days, so a limit of 5 is refused and the
        // message names that count of 3.
        AddVacationDefinitions tooMany = host.createAction(ADD, params("action", "Add", "vacationKind", parental,
                "usersToEdit", "10006", "startDate", "2027-02-01", "validThrough", "2027-02-03", "dayLimit", "5"));
        assertEquals("input", run(tooMany));
        assertTrue(tooMany.getErrors().get("dayLimitValidation").contains("3"));
        // A missing dayLimit gives the same error key with the generic message.
        AddVacationDefinitions noLimit = host.createAction(ADD, params("action", "Add", "vacationKind", parental,
                "usersToEdit", "10006", "startDate", "2027-02-01", "validThrough", "2027-02-03"));
        assertEquals("input", run(noLimit));
        assertEquals("Incorrect value.", noLimit.getErrors().get("dayLimitValidation"));

        // Only employee2 gets the 2.5 limit; employee1 keeps the 5.0 granted above, and a
        // recurring entitlement has no end date, which prints as null.
        AddVacationDefinitions half = host.createAction(ADD, params("action", "Add", "vacationKind", halfYear,
                "usersToEdit", "10004;10005", "startDate", "2025-10-01", "dayLimit", "2.5"));
        assertEquals("none", run(half));
        // On success the action redirects to the list page for the type.
        assertEquals(MANAGE + ".jspa?vacationKindId=" + halfYear, ActionContext.getResponse().getHeader("Location"));
        assertEquals("[Half-year leave 2025-10-01..null 5.0]", definitions("employee1"));
        assertEquals("[Half-year leave 2025-10-01..null 2.5]", definitions("employee2"));
    }

    @Test
    void detailsPagesShowChangeAndDeleteRecurringAndOneTimeEntitlements() throws Exception {
        // The id of the recurring definition is kept because the Delete action needs it as
        // vacationDefinitionId.
        Integer recurring = Leave.grant(host, Integer.parseInt(halfYear), "employee3", LocalDate.parse("2025-10-01"), null, 4.0).getId();
        Leave.grant(host, Integer.parseInt(parental), "employee3", LocalDate.parse("2026-12-01"), LocalDate.parse("2027-01-31"), 10.0);
        host.loginAs("hr");
        DetailsRecurringVacation details = host.createAction(RECURRING + "!default", params("vacationKindId", halfYear, "userId", "10006"));
        assertEquals("invalid-license", details.execute());
        assertEquals("success", details.doDefault());
        String html = host.render(RECURRING, details, "success");
        assertTrue(html.contains("<h1>Half-year leave: Ella White (employee3)</h1>"));
        // First six-month period: 4.0 granted and nothing carried in, so 4.0 in total.
        assertTrue(html.contains("<tr><td>2025-10-01</td><td>2026-03-31</td><td>4.0</td><td>0.0</td><td>0.0</td><td>4.0</td>"));
        // Second period: the unused 4.0 of the first is carried over, giving 4.0 + 4.0 = 8.0, as
        // the type allows carry-over.
        assertTrue(html.contains("<tr><td>2026-04-01</td><td>2026-09-30</td><td>4.0</td><td>4.0</td><td>0.0</td><td>8.0</td>"));

        // A limit of -1 fails validation with the empty-or-negative message; the 6 on the next
        // action is saved and replaces the 4.0 limit.
        DetailsRecurringVacation negative = host.createAction(RECURRING, params("vacationKindId", halfYear, "userId", "10006",
                "action", "Save", "dayLimit", "-1"));
        assertEquals("input", run(negative));
        assertTrue(host.render(RECURRING, negative, "input").contains("<li>The value cannot be empty or negative.</li>"));
        DetailsRecurringVacation save = host.createAction(RECURRING, params("vacationKindId", halfYear, "userId", "10006",
                "action", "Save", "dayLimit", "6"));
        assertEquals("success", run(save));
        assertEquals("[Half-year leave 2025-10-01..null 6.0, Parental leave 2026-12-01..2027-01-31 10.0]", definitions("employee3"));
        // Deleting the recurring definition redirects to the list for its type and leaves only the
        // one-time definition.
        DetailsRecurringVacation delete = host.createAction(RECURRING, params("vacationKindId", halfYear, "userId", "10006",
                "action", "Delete", "vacationDefinitionId", recurring.toString()));
        assertEquals("none", run(delete));
        assertEquals(MANAGE + ".jspa?vacationKindId=" + halfYear, ActionContext.getResponse().getHeader("Location"));

        DetailsOneTimeVacation oneTime = host.createAction(ONE_TIME + "!default", params("vacationKindId", parental, "userId", "10006"));
        assertEquals("success", oneTime.doDefault());
        assertTrue(host.render(ONE_TIME, oneTime, "success").contains("<tr><td>2026-12-01</td><td>2027-01-31</td><td>10.0</td>"));
        // The instance id comes from the first instance listed for employee3 and is used by the
        // Save and Delete actions on the one-time page.
        String instanceId = Leave.instances(host, "employee3").get(0).getId().toString();
        host.loginAs("hr");
        // The period 2026-12-01 to 2027-01-31 holds 31 + 31 = 62 days, so 100 entitled days fails,
        // and the message gives that count.
        DetailsOneTimeVacation tooMany = host.createAction(ONE_TIME, params("vacationKindId", parental, "userId", "10006",
                "action", "Save", "instanceId", instanceId, "entitledDays", "100"));
        assertEquals("input", run(tooMany));
        assertTrue(host.render(ONE_TIME, tooMany, "input").contains(
                "<li>The entitled days cannot be greater than the number of days in the period (62).</li>"));
        DetailsOneTimeVacation saveOneTime = host.createAction(ONE_TIME, params("vacationKindId", parental, "userId", "10006",
                "action", "Save", "instanceId", instanceId, "entitledDays", "12"));
        // The saved 12 then appears in the details row.
        assertEquals("success", run(saveOneTime));
        assertTrue(host.render(ONE_TIME, saveOneTime, "success").contains("<td>12.0</td><td>0.0</td><td>12.0</td>"));
        DetailsOneTimeVacation deleteOneTime = host.createAction(ONE_TIME, params("vacationKindId", parental, "userId", "10006",
                "action", "Delete", "instanceId", instanceId));
        // Deleting the instance redirects to the list for the one-time type; since the recurring
        // definition was deleted earlier, employee3 has no definitions left.
        assertEquals("none", run(deleteOneTime));
        assertEquals(MANAGE + ".jspa?vacationKindId=" + parental, ActionContext.getResponse().getHeader("Location"));
        assertEquals("[]", definitions("employee3"));
    }

    /**
     * Replaces the execute path, which answers invalid-license on this host. doValidation collects
     * errors first, and input is returned when any were recorded. doExecute runs only when none
     * were recorded.
     */
    private static String run(AddVacationDefinitions action) throws Exception {
        action.doValidation();
        return action.hasAnyErrors() ? "input" : action.doExecute();
    }

    /**
     * Same steps for the recurring details action.
     */
    private static String run(DetailsRecurringVacation action) throws Exception {
        action.doValidation();
        return action.hasAnyErrors() ? "input" : action.doExecute();
    }

    /**
     * Same steps for the one-time details action.
     */
    private static String run(DetailsOneTimeVacation action) throws Exception {
        action.doValidation();
        return action.hasAnyErrors() ? "input" : action.doExecute();
    }

    /**
     * Reads a user's definitions through the REST resource as hr and prints each one as "type
     * start..end limit". The lines are sorted so the result does not depend on the order the
     * resource returns them in, and a user with none gives "[]".
     */
    @SuppressWarnings("unchecked")
    private static String definitions(String userName) {
        host.loginAs("hr");
        return ((List<UserVacationDefinitionBean>) host.create(VacationDefinitionRest.class).getVacationDefinitions(userName, null)
                .getEntity()).stream().map(bean -> bean.getVacationTypeName() + " " + bean.getStartDate() + ".."
                + bean.getEndDate() + " " + bean.getDayLimit()).sorted().collect(Collectors.toList()).toString();
    }

    /**
     * Pairs the arguments as name, value, name, value. No arguments give an empty map, and a
     * repeated name keeps its last value. An odd count makes the final read of namesAndValues[i +
     * 1] throw ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }
}
