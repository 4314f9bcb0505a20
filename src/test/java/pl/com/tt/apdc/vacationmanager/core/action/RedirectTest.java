/*
 * Runs each of the Redirect action's four commands as employee1 on one configured host, and
 * compares the Location header each one sets. The redirect helper builds the action by alias and
 * command, requires NONE, and reads the header from the response in ActionContext. The two JQL
 * targets are URL-decoded before comparison, so the expected strings can be written as plain JQL.
 */
package pl.com.tt.apdc.vacationmanager.core.action;

import java.net.URLDecoder;
import java.util.Collections;

import javax.servlet.http.HttpServletResponse;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;

import webwork.action.Action;
import webwork.action.ActionContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J37: the four commands of the Redirect action (no licence check) on a configured plug-in. */
class RedirectTest {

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

    @Test
    void commandsRedirectIntoTheConfiguredProject() throws Exception {
        host.loginAs("employee1");
        // Approved ids come before closed ids, joined by a comma, which matches the order the
        // requestsToApprove query lists them in its not-in clause.
        String statuses = testHost.configuration().getDocumentStatusesApprovedIdsString() + ","
                + testHost.configuration().getDocumentStatusesClosedIdsString();

        assertEquals("/secure/CreateIssue.jspa?pid=" + testHost.configuration().getProjectId() + "&createVacationDocument=true",
                redirect("createNewDocument"));
        // The Location value is URL-encoded, so it is decoded as UTF-8 before comparison.
        assertEquals("/issues/?jql=reporter = currentUser() AND project = 'VAC' order by created DESC",
                URLDecoder.decode(redirect("myVacationRequests"), "UTF-8"));
        assertEquals("/issues/?jql=reporter != currentUser() AND assignee = currentUser() AND project = 'VAC' AND status not in ("
                + statuses + ") order by created DESC", URLDecoder.decode(redirect("requestsToApprove"), "UTF-8"));
        assertEquals("/secure/VacationManager.ConfigureVacationManager.jspa", redirect("getStarted"));
    }

    private static String redirect(String command) throws Exception {
        // The part after "!" selects the command that the action runs.
        Action action = host.createAction("VacationManager.Redirect!" + command, Collections.emptyMap());
        // NONE means the action wrote a redirect instead of choosing a view.
        assertEquals(Action.NONE, action.execute());
        return ((HttpServletResponse) ActionContext.getResponse()).getHeader("Location");
    }
}
