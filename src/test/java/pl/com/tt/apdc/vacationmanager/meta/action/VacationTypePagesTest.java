/*
 * Drives the vacation-type web actions through the test host, checking both action result strings
 * and rendered HTML. The single test goes through the permission and licence gates, form
 * validation messages, a successful add of a monthly type anchored on the 31st, the periods that
 * grant produces, and deletion together with its entitlements. run reproduces the
 * validate-then-execute sequence, type finds a type by name, and params turns alternating name and
 * value arguments into a request map.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.Leave;

import webwork.action.ActionContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J18's pages ManageVacationTypes, AddVacationType and DeleteVacationType, behind the licence, as admin. */
class VacationTypePagesTest {

    private static final String MANAGE = "VacationManager.ManageVacationTypes";
    private static final String ADD = "VacationManager.AddVacationType";
    private static final String DELETE = "VacationManager.DeleteVacationType";

    private static TestHost testHost;
    /**
     * Cached from testHost so the test and helpers can call it directly.
     */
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

    @Test
    void typesAreListedAddedAndDeletedThroughThePages() throws Exception {
        host.loginAs("employee1");
        // A non-admin gets invalid-permissions from the list page.
        assertEquals("invalid-permissions", host.createAction(MANAGE, params()).execute());
        host.loginAs("admin");
        // The "!default" suffix selects the default command; execute reports the licence problem,
        // while doDefault renders the list with the existing yearly type.
        ManageVacationTypes list = host.createAction(MANAGE + "!default", params());
        assertEquals("invalid-license", list.execute());
        assertTrue(host.render(MANAGE, list, "invalid-license").contains("licence is not valid"));
        assertEquals("success", list.doDefault());
        assertTrue(host.render(MANAGE, list, "success").contains("<td>12 months, from 01-01</td>"));

        AddVacationType form = host.createAction(ADD, params());
        // With no parameters the form comes back as input, carrying a hidden action=next field for
        // the next submit.
        assertEquals("input", run(form));
        assertTrue(host.render(ADD, form, "input").contains("<input type=\"hidden\" name=\"action\" value=\"next\">"));
        // The name differs from an existing type only by case and surrounding spaces yet still
        // clashes, 13-45 is not a valid start date and -1 is negative; the three messages render
        // in that order.
        AddVacationType wrong = host.createAction(ADD, params("action", "next", "issueTypeName", " annual LEAVE ",
                "kindType", "RECURRING", "periodValue", "1", "periodStartDate", "13-45", "hasDayLimit", "true",
                "defaultDayLimit", "-1", "vacationDocumentPeriodType", "DAILY", "carryOver", "true", "validThrough", "false",
                "useWorklog", "false"));
        assertEquals("input", run(wrong));
        assertTrue(host.render(ADD, wrong, "input").contains("<ul class=\"errors\"><li>An issue type with this name already exists.</li>"
                + "<li>Incorrect value.</li><li>The value cannot be empty or negative.</li></ul>"));

        // A day limit not asked for (the unticked box sends nothing) leaves the limit unchecked.
        AddVacationType noLimit = host.createAction(ADD, params("action", "next", "issueTypeName", " ",
                "kindType", "ONE_TIME", "defaultDayLimit", "-1"));
        assertEquals("input", run(noLimit));
        // Only the blank name is flagged: a name of a single space counts as empty, and the -1
        // limit is ignored without hasDayLimit.
        assertEquals(Collections.singleton("issueTypeName"), noLimit.getErrors().keySet());

        AddVacationType monthly = host.createAction(ADD, params("action", "next", "issueTypeName", "Monthly leave",
                "issueTypeDescription", "One month", "kindType", "RECURRING", "periodValue", "1", "periodStartDate", "01-31",
                "hasDayLimit", "true", "defaultDayLimit", "2", "vacationDocumentPeriodType", "DAILY", "carryOver", "true",
                "validThrough", "false", "useWorklog", "false"));
        // A valid add returns none and redirects to the list page.
        assertEquals("none", run(monthly));
        assertEquals("/secure/VacationManager.ManageVacationTypes.jspa", ActionContext.getResponse().getHeader("Location"));
        VacationTypeModel created = type("Monthly leave");
        int year = LocalDate.now().getYear();
        // Start "01-31" is stored as 31 January of the current year.
        assertEquals(LocalDate.of(year, 1, 31), created.getPeriodDefinition().getStartDate());

        // Periods of a type starting on the 31st: granted from 30 March, which follows the period from 28 February.
        int last = year - 1;
        // The timeout fails the test if granting from a month-end anchor runs longer than ten
        // seconds; a null end date is passed.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Leave.grant(host, created.getId(), "employee1",
                LocalDate.of(last, 3, 30), null, 2.0));
        // Worked example: the grant on 30 March falls in a period that ends that same day, holding
        // 2.0 granted plus 0.0 carried; the next period, 31 March to 29 April, gets 2.0 plus the
        // 2.0 carried over, 4.0.
        assertEquals(last + "-03-30.." + last + "-03-30 2.0+0.0=2.0 used 0.0", Leave.period(host, "employee1", LocalDate.of(last, 3, 30)));
        assertEquals(last + "-03-31.." + last + "-04-29 2.0+2.0=4.0 used 0.0", Leave.period(host, "employee1", LocalDate.of(last, 3, 31)));

        host.loginAs("admin");
        DeleteVacationType delete = host.createAction(DELETE, params("vacationKindId", created.getId().toString()));
        // doExecute is called directly, without validation; the redirect target here has no
        // leading slash, unlike the add redirect.
        assertEquals("none", delete.doExecute());
        assertEquals("VacationManager.ManageVacationTypes.jspa", ActionContext.getResponse().getHeader("Location"));
        assertEquals(null, type("Monthly leave"));
        // Deleting the type also removed employee1's entitlements granted above.
        assertTrue(Leave.instances(host, "employee1").isEmpty());
        ManageVacationTypes after = host.createAction(MANAGE + "!default", params());
        after.doDefault();
        assertFalse(host.render(MANAGE, after, "success").contains("Monthly leave"));
    }

    /**
     * Executes only when validation raised no errors and reports input otherwise, the same outcome
     * the page flow returns.
     */
    private static String run(AddVacationType action) {
        action.doValidation();
        return action.hasAnyErrors() ? "input" : action.doExecute();
    }

    /**
     * Returns null when no type has exactly this name.
     */
    private static VacationTypeModel type(String name) {
        return host.getComponent(VacationTypeFinder.class).getAll().stream().filter(type -> type.getName().equals(name))
                .findFirst().orElse(null);
    }

    /**
     * Reads arguments as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException,
     * and a repeated name keeps its last value.
     */
    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }
}
