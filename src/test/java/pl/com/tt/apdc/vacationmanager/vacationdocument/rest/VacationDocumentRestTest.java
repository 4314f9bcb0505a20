/*
 * Exercises the vacation-document REST resource on a host started once for the class. It covers
 * creating each period type, updating, listing, reading one document and its actions, running
 * transitions, validation errors and balance checks. Requests come from the shared builders,
 * counting days from the first Monday of March. Each test uses its own days, so created documents
 * of different tests do not collide. Errors are read through call, which turns a thrown
 * WebApplicationException into its response, and then from the ErrorContainerBean entity. Time is
 * booked by calling UserVacationService directly rather than through the approving transition.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.rest;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.ActionResponseBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentCreateBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentUpdateBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentUpdateStatusBean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.MONDAY;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.call;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.create;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.daily;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.error;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.halfDaily;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.hourly;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.issue;

/** J28-J32: vacation documents through VacationDocumentRest behind the licence, on Vacation.xml run by the host. */
class VacationDocumentRestTest {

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
    void documentsOfEachPeriodTypeAreCreatedAsDraftsWithTheirSummaries() {
        // Repeated for each employee. Nothing here is booked, so the second user's documents on
        // the same days are accepted too.
        for (String user : new String[] {"employee1", "employee2"}) {
            String name = host.loginAs(user).getDisplayName();
            // Days 0 to 2 are Monday to Wednesday, 3.0 days. The afternoon of day 3, a Thursday,
            // is 0.5. The hourly request on Friday counts 90 minutes and 0 days.
            VacationDocumentBean daily = create(host, daily(user, 0, 2));
            VacationDocumentBean halfDaily = create(host, halfDaily(user, 3, HalfDayType.PM));
            VacationDocumentBean hourly = create(host, hourly(user, 4, 90));

            assertEquals(Arrays.asList(3.0, 0.5, 0.0), Arrays.asList(daily.getCalculatedDays(),
                    halfDaily.getCalculatedDays(), hourly.getCalculatedDays()));
            assertEquals(90, hourly.getCalculatedMinutes().intValue());
            assertEquals(VacationDocumentStatus.OPEN, daily.getStatus());
            assertEquals("Annual leave: " + MONDAY + " - " + MONDAY.plusDays(2) + " (3 days), " + name,
                    issue(host, daily.getIssueKey()).getSummary());
            assertEquals("Annual leave: " + MONDAY.plusDays(3) + ", afternoon, " + name,
                    issue(host, halfDaily.getIssueKey()).getSummary());
            MutableIssue hourlyIssue = issue(host, hourly.getIssueKey());
            // 90 minutes from 09:00 end at 10:30, written as 1 h 30 min in the summary.
            assertEquals("Time off: " + MONDAY.plusDays(4) + " 09:00 - 10:30 (1 h 30 min), " + name, hourlyIssue.getSummary());
            // the automatic send (action 31) is refused by the licence: the draft stays open with its reporter
            assertEquals("Open", hourlyIssue.getStatus().getName());
            assertEquals(user, hourlyIssue.getAssignee().getName());
            // The start-date custom field stays empty on the draft.
            assertNull(hourlyIssue.getCustomFieldValue(testHost.configuration().getField(VmField.START_DATE)));
        }
    }

    @Test
    void updateRewritesTheIssueAndTheStoredDocument() {
        // A draft for days 7 and 8, then updated to days 8 to 10, Tuesday to Thursday, so the
        // issue shows 3 days.
        VacationDocumentBean draft = create(host, daily("employee2", 7, 8));
        VacationDocumentRest rest = host.create(VacationDocumentRest.class);

        // A successful update answers 204 with no body.
        assertEquals(204, rest.updateVacationDocument(update(draft, 8, 10)).getStatus());
        MutableIssue issue = issue(host, draft.getIssueKey());
        assertEquals(3.0, issue.getCustomFieldValue(testHost.configuration().getField(VmField.USED_VACATION_DAYS)));
        assertTrue(issue.getSummary().startsWith("Annual leave: " + MONDAY.plusDays(8) + " - " + MONDAY.plusDays(10)));

        // the time booked as approval books it (the service behind the licence-checked transition)
        host.getComponent(UserVacationService.class).useVacation(issue);
        // An update after booking is still accepted. The stored document's start date follows it
        // to day 9.
        assertEquals(204, rest.updateVacationDocument(update(draft, 9, 10)).getStatus());
        assertEquals(MONDAY.plusDays(9), DateConverter.toLocalDate(host.getComponent(VacationDocumentDAO.class)
                .getByIssueId(issue.getId()).getStartDate()));
        host.loginAs("employee1");
        // employee1 is not the reporter of this employee2 document, so the resource answers 401.
        assertEquals(401, call(() -> host.create(VacationDocumentRest.class).updateVacationDocument(update(draft, 9, 10)))
                .getStatus(), "another user");
    }

    @Test
    void listsShowWhatEachViewerMaySeeAndWhatWaitsForApproval() {
        String own = create(host, daily("employee1", 14, 15)).getIssueKey();
        String other = create(host, daily("employee2", 14, 15)).getIssueKey();
        // Relies on Dev being the first team created on this host.
        Integer teamId = 1;

        host.loginAs("hr");
        // HR sees other users' documents in the team list.
        assertTrue(keys(host.create(VacationDocumentRest.class).getVacationDocuments(null, null, teamId, null, null))
                .contains(other));
        host.loginAs("employee1");
        // An employee sees their own document but not a teammate's.
        List<String> seenByEmployee = keys(host.create(VacationDocumentRest.class)
                .getVacationDocuments(null, null, teamId, null, null));
        assertTrue(seenByEmployee.contains(own) && !seenByEmployee.contains(other));
        host.loginAs("supervisor1");
        // Filtered to days 14 and 15, the supervisor gets exactly these two, the older one first.
        // No other test uses these days.
        assertEquals(Arrays.asList(own, other), keys(host.create(VacationDocumentRest.class).getVacationDocuments(
                null, null, teamId, MONDAY.plusDays(14).toString(), MONDAY.plusDays(15).toString())));

        // Once other is assigned to supervisor1, it is the only document waiting for their
        // approval.
        assignTo(other, "supervisor1");
        host.loginAs("supervisor1");
        assertEquals(Arrays.asList(other), keys(host.create(VacationDocumentRest.class)
                .getVacationDocumentWaitingForApproval(null, "supervisor1", teamId, null, null)));
    }

    @Test
    void oneDocumentAndItsActionsAreShownToItsReporterSupervisorAndHr() {
        // An hourly request on day 21, a Monday.
        String key = create(host, hourly("employee1", 21, 60)).getIssueKey();

        // The reporter, the supervisor and HR may each read the document.
        for (String viewer : new String[] {"employee1", "supervisor1", "hr"}) {
            host.loginAs(viewer);
            assertEquals(PeriodType.HOURLY, ((VacationDocumentBean) host.create(VacationDocumentRest.class)
                    .getVacationDocument(key).getEntity()).getSelectedPeriod().getType(), viewer);
        }
        @SuppressWarnings("unchecked")
        List<ActionResponseBean> actions = (List<ActionResponseBean>) host.create(VacationDocumentRest.class)
                .getVacationDocumentActions(key).getEntity();
        assertEquals("[31 Send to supervisor, 21 Delete]", actions.stream().map(action -> action.getId() + " " + action.getName())
                .collect(Collectors.toList()).toString());
        host.loginAs("employee2");
        // A teammate who is neither reporter nor supervisor gets a permission error type, not the
        // actions.
        assertEquals("USER_HAS_NO_PERMISSION_TO_GET_VACATION_DOCUMENTS",
                error(() -> host.create(VacationDocumentRest.class).getVacationDocumentActions(key)));
        // An unknown key answers 404.
        assertEquals(404, call(() -> host.create(VacationDocumentRest.class).getVacationDocument("VAC-999")).getStatus());
    }

    @Test
    void transitionsRunOnlyWithoutTheLicenceCheckingValidators() throws Exception {
        // A half-day on day 22, a Tuesday.
        String key = create(host, halfDaily("employee2", 22, HalfDayType.AM)).getIssueKey();
        VacationDocumentRest rest = host.create(VacationDocumentRest.class);

        // Sending is refused with the licence message, returned as a TRANSITION_ISSUE_ERROR.
        Response send = call(() -> rest.updateVacationDocumentStatus(status(key, 31, null)));
        assertEquals(Arrays.asList("TRANSITION_ISSUE_ERROR: Vacation Manager plugin license is invalid"), errors(send));
        for (int actionOfLaterSteps : new int[] {41, 51, 71, 73}) {
            // Each of these actions answers 400, and the issue stays Open afterwards.
            assertEquals(400, call(() -> rest.updateVacationDocumentStatus(status(key, actionOfLaterSteps, null))).getStatus());
        }
        assertEquals("Open", issue(host, key).getStatus().getName());

        // Delete (21) with a comment moves the issue to Cancelled and stores the comment on it.
        assertEquals(204, rest.updateVacationDocumentStatus(status(key, 21, "Plans changed")).getStatus());
        MutableIssue cancelled = issue(host, key);
        assertEquals("Cancelled", cancelled.getStatus().getName());
        assertEquals("Plans changed", host.getComponent(IssueManager.class).getComments(cancelled).get(0).getBody());
        // Polls up to 50 times every 100 ms, about 5 seconds, because the issue need not be gone
        // when the transition call returns.
        for (int wait = 0; wait < 50 && issue(host, key) != null; wait++) {
            Thread.sleep(100);
        }
        assertNull(issue(host, key), "PostVacationIssueDelete removes the issue");
    }

    @Test
    void periodFieldsAreValidatedPerPeriodType() {
        VacationDocumentCreateBean empty = new VacationDocumentCreateBean();
        // An empty bean gets exactly these four missing-field errors in this order, and no period
        // errors.
        assertEquals(Arrays.asList("MISSING_REPORTER_NAME", "MISSING_SUPERVISOR_NAME", "MISSING_VACATION_KIND_ID",
                "MISSING_PERIOD_TYPE"), types(createRejected(empty)));

        // Each of the following beans breaks one field, and only the first error type is compared.
        VacationDocumentCreateBean noEnd = daily("employee1", 0, 0);
        noEnd.setEndDate(null);
        VacationDocumentCreateBean badStart = daily("employee1", 0, 0);
        // Not the yyyy-MM-dd form that LocalDate.toString gives the valid requests.
        badStart.setStartDate("03/02/2025");
        VacationDocumentCreateBean noHalf = halfDaily("employee1", 0, null);
        VacationDocumentCreateBean badTime = hourly("employee1", 0, 60);
        // A date without a time is refused for an hourly request.
        badTime.setStartDateTime(MONDAY.toString());
        assertEquals("MISSING_END_DATE", firstType(noEnd));
        assertEquals("START_DATE_INVALID_FORMAT", firstType(badStart));
        // Day 1 to day 0 ends before it starts.
        assertEquals("START_DATE_BEFORE_END_DATE", firstType(daily("employee1", 1, 0)));
        assertEquals("MISSING_HALF_DAY_TYPE", firstType(noHalf));
        assertEquals("START_DATE_TIME_INVALID_FORMAT", firstType(badTime));
        // Zero minutes is refused.
        assertEquals("END_TIME_MINUTES_NOT_POSITIVE", firstType(hourly("employee1", 0, 0)));
    }

    @Test
    void requestsBeyondTheBalanceOrTheWorkingDayOrForOthersAreRefused() {
        // Days 28 to 70 are 43 calendar days with up to 31 weekdays, more than the annual-leave
        // balance.
        assertEquals("NOT_SUFFICIENT_VACATION_DAYS", firstType(daily("employee1", 28, 70)));
        // 540 minutes from 09:00 run nine hours, longer than that day's working minutes.
        assertEquals("END_TIME_MINUTES_GREATER_THAN_WORK_MINUTES_FOR_DAY", firstType(hourly("employee1", 28, 540)));
        VacationDocumentCreateBean unknownType = daily("employee1", 28, 28);
        // Only ids 1 and 2 are created by start, so 99 names no type.
        unknownType.setVacationKindId(99);
        assertEquals("VACATION_KIND_DOES_NOT_EXIST", firstType(unknownType));
        VacationDocumentCreateBean forOther = daily("employee2", 28, 28);
        host.loginAs("employee1");
        // The bean names employee2 but is sent as employee1, so the answer is 401.
        assertEquals(401, call(() -> host.create(VacationDocumentRest.class).createVacationDocument(forOther)).getStatus());
    }

    @Test
    void aBookedDocumentBlocksOverlappingRequestsButDraftsDoNot() {
        // Days 35 to 37 are Monday to Wednesday. The draft for days 37 and 38 overlaps on
        // Wednesday and is still created, because nothing is booked yet.
        MutableIssue booked = issue(host, create(host, daily("employee1", 35, 37)).getIssueKey());
        create(host, daily("employee1", 37, 38));

        // Books the first document.
        host.getComponent(UserVacationService.class).useVacation(booked);

        // A half day on day 37 now collides with the booked period.
        assertEquals("USER_HAS_ALREADY_VACATION_ON_SELECTED_PERIOD", firstType(halfDaily("employee1", 37, HalfDayType.AM)));
        // Day 38 overlaps only the unbooked draft, so it is still created with 201.
        assertEquals(201, call(() -> host.create(VacationDocumentRest.class).createVacationDocument(daily("employee1", 38, 38)))
                .getStatus());
    }

    private static VacationDocumentUpdateBean update(VacationDocumentBean document, int fromDay, int toDay) {
        VacationDocumentUpdateBean bean = new VacationDocumentUpdateBean();
        bean.setIssueKey(document.getIssueKey());
        // The reporter comes from the document. The period is always daily, with days counted from
        // the Monday.
        bean.setReporterName(document.getReporter().getName());
        bean.setSupervisorName("supervisor1");
        bean.setPeriodType(PeriodType.DAILY);
        bean.setStartDate(MONDAY.plusDays(fromDay).toString());
        bean.setEndDate(MONDAY.plusDays(toDay).toString());
        return bean;
    }

    private static VacationDocumentUpdateStatusBean status(String key, int actionId, String comment) {
        VacationDocumentUpdateStatusBean bean = new VacationDocumentUpdateStatusBean();
        bean.setIssueKey(key);
        bean.setActionId(actionId);
        // The comment may be null; it is stored only on transitions that take one, such as delete.
        bean.setComment(comment);
        return bean;
    }

    /** What Jira's assign operation does: HR sets the assignee through IssueService. */
    private static void assignTo(String key, String assignee) {
        ApplicationUser hr = host.loginAs("hr");
        IssueService issueService = host.getComponent(IssueService.class);
        IssueService.UpdateValidationResult result = issueService.validateUpdate(hr, issue(host, key).getId(),
                issueService.newIssueInputParameters().setAssigneeId(assignee));
        issueService.update(hr, result);
    }

    /**
     * Always sent as employee1, whatever reporter the bean names. Through call, an error comes
     * back as a response instead of being thrown.
     */
    private static Response createRejected(VacationDocumentCreateBean bean) {
        host.loginAs("employee1");
        return call(() -> host.create(VacationDocumentRest.class).createVacationDocument(bean));
    }

    private static String firstType(VacationDocumentCreateBean bean) {
        // An accepted request makes the cast in types fail, and an empty error list makes get(0)
        // throw.
        return types(createRejected(bean)).get(0);
    }

    private static List<String> types(Response response) {
        // Error types are kept in the order the resource returned them.
        return ((ErrorContainerBean) response.getEntity()).getErrors().stream().map(error -> error.getType())
                .collect(Collectors.toList());
    }

    private static List<String> errors(Response response) {
        // Joins each error's type and message, so a test can check the message text too.
        return ((ErrorContainerBean) response.getEntity()).getErrors().stream()
                .map(error -> error.getType() + ": " + error.getMessage()).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<String> keys(Response response) {
        // The entity is a list of documents. Their issue keys come back in response order.
        return ((List<VacationDocumentBean>) response.getEntity()).stream().map(VacationDocumentBean::getIssueKey)
                .collect(Collectors.toList());
    }
}
