/*
 * Runs two integrity-check tasks as admin over documents whose stored state no longer matches
 * their issues. It checks their messages and what they leave in storage. One booked document loses
 * its issue through a delete without events. Another is lengthened by an update after it was
 * booked. The tasks are expected to give the deleted issue's days back to the reporter's
 * entitlement and to copy the issue's day count into the stored document.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.integrity;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;

import java.util.Arrays;
import java.util.List;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.core.rest.IntegrityCheckRest;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckAndFixResponseBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResultBean;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentUpdateBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.rest.VacationDocumentRest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.MONDAY;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.create;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.issue;

/** J4: VM_CHECK_DOCUMENT and VM_CHECK_DOCUMENT_INVALID_USED_TIME run as admin behind the licence. */
class VacationDocumentIntegrityCheckTest {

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
    void documentsOfDeletedIssuesGiveTheirTimeBackAndStoredTimeFollowsTheIssue() throws Exception {
        // Days 0 to 2 are Monday to Wednesday, so 3 days are booked. They are expected back once
        // the issue is gone.
        MutableIssue deleted = book(create(host, VacationDocuments.daily("employee1", 0, 2)).getIssueKey());
        // Days 7 and 8 are the next Monday and Tuesday, so 2 days are stored at booking.
        MutableIssue changed = book(create(host, VacationDocuments.daily("employee1", 7, 8)).getIssueKey());
        UserVacationInstanceService instances = host.getComponent(UserVacationInstanceService.class);
        // The entitlement instance is looked up before the delete, while the issue still leads to
        // it.
        Integer instanceId = instances.getForIssueId(deleted.getId()).getId();
        VacationDocumentDAO documents = host.getComponent(VacationDocumentDAO.class);
        int deletedDocument = documents.getByIssueId(deleted.getId()).getID();
        int changedDocument = documents.getByIssueId(changed.getId()).getID();
        // The document row is still there after this delete, as the first task's message shows.
        host.getComponent(IssueManager.class).deleteIssueNoEvent(deleted);
        VacationDocumentUpdateBean longer = new VacationDocumentUpdateBean();
        longer.setIssueKey(changed.getKey());
        longer.setReporterName("employee1");
        longer.setSupervisorName("supervisor1");
        longer.setPeriodType(PeriodType.DAILY);
        longer.setStartDate(MONDAY.plusDays(7).toString());
        longer.setEndDate(MONDAY.plusDays(9).toString());
        // Stretches the second document to days 7 to 9, which is 3 days. This runs as employee1,
        // the last user create logged in. The issue then says 3 days while the stored document
        // still says 2.
        host.create(VacationDocumentRest.class).updateVacationDocument(longer);

        // The integrity-check resource is called as admin.
        host.loginAs("admin");
        List<IntegrityCheckResultBean> results = ((IntegrityCheckAndFixResponseBean) host.create(IntegrityCheckRest.class)
                .performIntegrityCheckTasks(Arrays.asList("VM_CHECK_DOCUMENT", "VM_CHECK_DOCUMENT_INVALID_USED_TIME"))
                .getEntity()).getResults();

        // The message names the document, the missing issue's id and the reporter's user id. The 3
        // days are days 0 to 2.
        assertEquals(Arrays.asList("Document " + deletedDocument + ": issue " + deleted.getId() + " does not exist; 3 days "
                + "given back to user " + deleted.getReporter().getId() + "."), messages(results, "VM_CHECK_DOCUMENT"));
        assertEquals(Arrays.asList("Issue " + changed.getKey() + ", document " + changedDocument + ": stored 2 days 0 minutes "
                + "replaced by 3 days 0 minutes from the issue."), messages(results, "VM_CHECK_DOCUMENT_INVALID_USED_TIME"));
        // After the first task the document of the deleted issue is gone.
        assertNull(documents.getByIssueId(deleted.getId()));
        assertEquals(3.0, documents.getByIssueId(changed.getId()).getCalculatedDays());
        // Starting from 26, the 3 days of the deleted issue are back and only the 2 booked for the
        // other document stay taken. The stored 3 days written by the second task do not change
        // the balance.
        assertEquals(26.0 - 2.0, instances.getById(instanceId).getAvailableDays().doubleValue(),
                "the time of the deleted issue given back");
    }

    /** The booking the approve transition's post-function makes, through its service. */
    private static MutableIssue book(String key) {
        MutableIssue issue = issue(host, key);
        // Books the issue's time against the reporter's entitlement, which is what the checks
        // later compare with.
        host.getComponent(UserVacationService.class).useVacation(issue);
        return issue;
    }

    private static List<String> messages(List<IntegrityCheckResultBean> results, String task) {
        // Picks the result of one task by its key. get throws if that task returned no result.
        return results.stream().filter(result -> result.getInfo().getKey().equals(task)).findFirst().get().getMessages();
    }
}
