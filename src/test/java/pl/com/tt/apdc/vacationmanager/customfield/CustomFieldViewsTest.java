/*
 * Checks how the plugin's custom fields render on the issue page and what they hand to their
 * templates, using one hourly vacation document for employee1. The shared host is started once
 * before the test and stopped after it. The test first reads the browse page of the created issue.
 * It then asks each field type directly for the parameter map its view is built from.
 */
package pl.com.tt.apdc.vacationmanager.customfield;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.MONDAY;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.create;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.issue;

/** J34: VacationDaysCF, MinutesPicker and TeamUserPicker with their parameters and views on /browse/KEY. */
class CustomFieldViewsTest {

    /**
     * Shared by the test and the parameters helper; set in start and usable only until stop runs.
     */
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
    void theDocumentPageShowsTheBalanceTheEndTimeAndTheSupervisor() {
        // The 90 passed here shows up below as end time 1:30, which is 90 minutes written as hours
        // and minutes.
        String key = create(host, VacationDocuments.hourly("employee1", 0, 90)).getIssueKey();
        // The balance block spans the whole calendar year containing MONDAY; if MONDAY falls in
        // 2025, the block reads 2025-01-01 - 2025-12-31.
        int year = MONDAY.getYear();

        String page = host.browse(key);

        assertTrue(page.contains("<dt>Vacation days</dt><dd><div class=\"vacation-days\">\n<p>Time off: " + year + "-01-01 - "
                + year + "-12-31</p>"), page);
        // One row of the balance table is matched as a single string, so any change in column
        // order or number format breaks it.
        assertTrue(page.contains("<tr><td>5.0</td><td>0.0</td><td>0.0</td><td>0</td><td>5.0</td><td>0.0</td></tr>"), page);
        assertTrue(page.contains("<p>Used minutes: 0, available minutes: 0</p>"), page);
        assertTrue(page.contains("<dt>End time</dt><dd>1:30</dd>"), page);
        assertTrue(page.contains("<dt>Supervisor</dt><dd>Sam Morgan (supervisor1)</dd>"), page);

        MutableIssue issue = issue(host, key);
        Map<String, Object> minutes = parameters(VmField.END_TIME_MINUTES, issue);
        assertEquals(47, ((Map<?, ?>) minutes.get("options")).size());
        // loginAs returns the user whose id the minutes field must pass to its template, which
        // here is the document's owner.
        assertEquals(host.loginAs("employee1").getId(), minutes.get("userId"));
        Map<String, Object> supervisor = parameters(VmField.SUPERVISOR, issue);
        // The supervisors are reduced to their user names and printed as a list, so exactly one
        // supervisor, supervisor1, is expected.
        assertEquals("[supervisor1]", ((Collection<?>) supervisor.get("supervisors")).stream()
                .map(user -> ((ApplicationUser) user).getName()).collect(Collectors.toList()).toString());
        Map<String, Object> chart = parameters(VmField.CHART, issue);
        assertEquals("DAILY_OR_HOURLY", chart.get("vacationDocumentPeriodType"));
        assertEquals(issue.getId(), chart.get("issueId"));
    }

    /**
     * Asks the field type for the map its view template receives, after looking up the custom
     * field that the configuration assigns to the given VmField; the third argument, the field
     * layout item, is passed as null.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parameters(VmField field, MutableIssue issue) {
        CustomField customField = testHost.configuration().getField(field);
        return customField.getCustomFieldType().getVelocityParameters(issue, customField, null);
    }
}
