/*
 * Renders the three statistics pages for different users and checks who may see them and which
 * periods, users and teams they show. Each page goes through page, which logs the user in, builds
 * the action, expects invalid-license from execute on this unlicensed host and renders the success
 * template from that action. The last part checks refusals: a user in no team gets
 * invalid-permissions on every page, and a plain team member gets it on the team page.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import java.time.LocalDate;
import java.util.Collections;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.usermanagement.action.StatisticsPersonal;
import pl.com.tt.apdc.vacationmanager.uservacation.Leave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J27's pages Statistics, StatisticsTeam and StatisticsPersonal behind the licence: team Dev (employee1, employee2,
 * supervisor1), employee3 in no team, a half-year type from 1 October granted to employee1 from October 2025.
 */
class StatisticsPagesTest {

    private static final String STATISTICS = "VacationManager.Statistics";
    private static final String TEAM = "VacationManager.StatisticsTeam";
    private static final String PERSONAL = "VacationManager.StatisticsPersonal";

    private static TestHost testHost;
    private static JiraHost host;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
        Leave.team(host, "Dev", "supervisor1", "employee1", "employee2");
        int halfYear = Leave.createType(host, "Half-year leave", VacationKindType.RECURRING, 6, "2024-10-01", true, 5.0,
                VacationDocumentPeriodType.DAILY_OR_HALF_DAILY).getId();
        // Granted from 2025-10-01, employee1's six-month periods run from 2025-10-01 to 2026-03-31
        // and from 2026-04-01 to 2026-09-30, and both are linked on the pages below.
        Leave.grant(host, halfYear, "employee1", LocalDate.parse("2025-10-01"), null, 5.0);
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void statisticsPagesShowPeriodsUsersAndTeamsToThoseAllowed() throws Exception {
        String statistics = page(STATISTICS, "hr");
        // HR sees each period as a link carrying its start and end dates, followed by a link to
        // the per-type statistics.
        assertTrue(statistics.contains("?startDate=2025-10-01&amp;endDate=2026-03-31\">2025-10-01 - 2026-03-31</a><br>\n"
                + "<a href=\"/rest/vacation-manager/1.0/statistics/vacation-type/"), statistics);
        assertTrue(statistics.contains("<tr><td>Emma Brown</td><td><a href=\"/rest/vacation-manager/1.0/statistics/user/employee1\">"));
        // employee2 is listed though it has no grant, while employee3, who is in no team, is
        // absent.
        assertTrue(statistics.contains(">employee2</a>") && !statistics.contains(">employee3</a>"));
        // The supervisor of Dev sees the same team member.
        assertTrue(page(STATISTICS, "supervisor1").contains(">employee2</a>"));

        String team = page(TEAM, "supervisor1");
        // The team page carries its data as JSON escaped into HTML, so quotes appear as &quot;;
        // the team Dev and supervisor1, with id 10002, are both in it.
        assertTrue(team.contains("[{&quot;id&quot;:1,&quot;name&quot;:&quot;Dev&quot;"));
        assertTrue(team.contains("{&quot;id&quot;:10002,&quot;name&quot;:&quot;supervisor1&quot;"));

        String personal = page(PERSONAL, "employee1");
        assertTrue(personal.contains("<h1>My statistics: Emma Brown</h1>"));
        // The personal page links employee1's own statistics for the second period.
        assertTrue(personal.contains("<a href=\"/rest/vacation-manager/1.0/statistics/user?startDate=2026-04-01&amp;endDate=2026-09-30\">"));

        host.loginAs("employee3");
        assertEquals("invalid-permissions", host.createAction(STATISTICS, Collections.emptyMap()).execute());
        assertEquals("invalid-permissions", host.createAction(TEAM, Collections.emptyMap()).execute());
        StatisticsPersonal outsider = host.createAction(PERSONAL, Collections.emptyMap());
        // employee3 is refused the personal page as well, while the setting checked on the next
        // line is off.
        assertEquals("invalid-permissions", outsider.execute());
        assertFalse(testHost.configuration().getAllowUsersToViewStatistics());
        host.loginAs("employee1");
        // A team member who is not a supervisor is refused the team page.
        assertEquals("invalid-permissions", host.createAction(TEAM, Collections.emptyMap()).execute());
    }

    /**
     * Logs userName in, then builds and runs the action; execute must answer invalid-license here,
     * and the returned page comes from rendering the success template of that same action.
     */
    private static String page(String alias, String userName) throws Exception {
        host.loginAs(userName);
        webwork.action.Action action = host.createAction(alias, Collections.emptyMap());
        assertEquals("invalid-license", action.execute());
        return host.render(alias, action, "success");
    }
}
