/*
 * Creates a vacation document for employee1 and checks that the issue-panel condition holds for
 * it. It then deletes the configuration as admin and checks that the condition fails for the same
 * issue and that the rendered issue page no longer holds the panel.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.rest.ConfigurationRest;
import pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The issue panel's condition on a vacation document, before and after the configuration is wiped (J3). */
class IssueIsVacationTypeConditionTest {

    private static TestHost testHost;
    private static JiraHost host;

    @BeforeAll
    static void start() {
        testHost = VacationDocuments.start();
        host = testHost.host();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void holdsForADocumentOfTheConfiguredProjectOnly() {
        String key = VacationDocuments.create(host, VacationDocuments.daily("employee1", 0, 0)).getIssueKey();
        // The same issue object is used for both condition calls, so the only thing that changes
        // between them is the deleted configuration.
        MutableIssue issue = VacationDocuments.issue(host, key);
        ApplicationUser employee = host.loginAs("employee1");
        assertTrue(host.create(IssueIsVacationTypeCondition.class).shouldDisplay(employee, issue, null));

        host.loginAs("admin");
        // The configuration is deleted as admin, and the test logs back in as employee1 before
        // browsing, so the page is rendered for the document's owner.
        assertEquals(200, host.create(ConfigurationRest.class).deleteConfiguration().getStatus());

        // This time the call passes a JiraHelper built from nulls instead of null.
        assertFalse(host.create(IssueIsVacationTypeCondition.class).shouldDisplay(employee, issue, new JiraHelper(null, null)));
        host.loginAs("employee1");
        assertFalse(host.browse(key).contains("vacation-document-panel"));
    }
}
