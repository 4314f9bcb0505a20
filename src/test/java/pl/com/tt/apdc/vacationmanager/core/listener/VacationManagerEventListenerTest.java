/*
 * Checks how the listener reacts when vacation documents change, on a host started by
 * VacationDocuments. A daily document is lengthened by hr, and its used days and summary must be
 * recalculated. An hourly document first gets a 1800-second worklog from employee1 and is then
 * lengthened. Its used minutes, summary and original estimate must follow the edit while the
 * worklog stays. Finally a status change sent through VacationDocumentRest must leave the hourly
 * document with no worklogs.
 */
package pl.com.tt.apdc.vacationmanager.core.listener;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.worklog.WorklogImpl;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentUpdateStatusBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.rest.VacationDocumentRest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.MONDAY;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.create;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.edit;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.issue;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.jiraDate;

/** J36: edits of a document (ISSUE_UPDATED) and its transitions (the generic event) as the listener follows them. */
class VacationManagerEventListenerTest {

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
    void editsRecalculateTheTimeAndSummaryAndACancelRemovesTheWorklogs() {
        // Only the issue key is kept; every later read goes through issue so it sees the stored
        // state.
        String daily = create(host, VacationDocuments.daily("employee1", 0, 1)).getIssueKey();
        // The end moves to MONDAY plus four days, so the document covers MONDAY through that day
        // inclusive: five days, as asserted next.
        edit(testHost, "hr", daily, VmField.END_DATE, jiraDate(MONDAY.plusDays(4)));
        MutableIssue edited = issue(host, daily);
        // The custom field value comes back as a Double, hence 5.0 rather than 5.
        assertEquals(5.0, edited.getCustomFieldValue(testHost.configuration().getField(VmField.USED_VACATION_DAYS)));
        assertEquals("Annual leave: " + MONDAY + " - " + MONDAY.plusDays(4) + " (5 days), Emma Brown", edited.getSummary());

        String hourly = create(host, VacationDocuments.hourly("employee1", 1, 60)).getIssueKey();
        ApplicationUser employee = host.loginAs("employee1");
        WorklogManager worklogs = host.getComponent(WorklogManager.class);
        // A 30-minute worklog (1800 s) logged before the edit, so that the edit runs on a document
        // that already has time logged.
        worklogs.create(employee, new WorklogImpl(worklogs, issue(host, hourly), null, employee.getKey(), "handover",
                new Date(), null, null, 1800L), null, false);
        edit(testHost, "employee1", hourly, VmField.END_TIME_MINUTES, "180");
        MutableIssue longer = issue(host, hourly);
        // 180 used minutes, which the summary shows as "3 h 0 min".
        assertEquals(180.0, longer.getCustomFieldValue(testHost.configuration().getField(VmField.USED_VACATION_MINUTES)));
        assertEquals("Time off: " + MONDAY.plusDays(1) + " 09:00 - 12:00 (3 h 0 min), Emma Brown", longer.getSummary());
        // The original estimate is in seconds: 180 * 60 = 10800, set even though a worklog exists.
        assertEquals(Long.valueOf(180 * 60), longer.getOriginalEstimate(), "estimate of a document with worklog");
        // The edit keeps the worklog logged earlier.
        assertEquals(1, worklogs.getByIssue(longer).size());

        VacationDocumentUpdateStatusBean delete = new VacationDocumentUpdateStatusBean();
        delete.setIssueKey(hourly);
        delete.setActionId(21);
        host.create(VacationDocumentRest.class).updateVacationDocumentStatus(delete);
        // Same issue object as before, but the manager is queried again, so the count reflects the
        // status change.
        assertEquals(0, worklogs.getByIssue(longer).size());
    }
}
