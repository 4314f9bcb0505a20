/*
 * Tests the vacation workflow's functions outside any transition. It checks the factories'
 * parameter forms and views, and summary text built from configured templates. It also runs the
 * subtract and restore post-functions directly on issues created from vacation documents. One
 * host, started with the vacation document setup, serves all tests. Bookings made on an issue stay
 * on the user's vacation instance, so balances build up in the order the functions run.
 */
package pl.com.tt.apdc.vacationmanager.workflow;

import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentCreateBean;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostUserpickerSetFactory;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationDaysRestore;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationDaysSubtract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.MONDAY;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.create;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.issue;

/**
 * J33 and the post-functions of the approve and cancel transitions, which the licence-checking validators keep
 * out of the workflow's reach here: the factories' parameters and views, the summary templates, and booking and
 * restoring time as the functions do when run on an issue.
 */
class WorkflowFunctionsTest {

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
    void factoriesOfferTheirParametersAndRenderTheirViews() {
        host.loginAs("admin");
        // Stands for a function already saved with arguments, for the edit and view templates.
        FunctionDescriptor stored = new FunctionDescriptor();
        stored.getArgs().put("src-field", "vm_default");
        stored.getArgs().put("dest-field", "assignee");

        String input = host.renderWorkflowModule("post-userpicker-set", "input-parameters", new FunctionDescriptor());
        // Takes the HTML from the destination field onward, so the following checks apply only to
        // the destination choices.
        String destinations = input.substring(input.indexOf("name=\"dest-field\""));
        // A new function preselects the "clear field" source option.
        assertTrue(input.contains("<option value=\"null\" selected>-Clear field-</option>"), input);
        assertFalse(destinations.contains("vm_default") || destinations.contains("\"null\""), input);
        // The edit form marks both saved arguments as selected.
        String edit = host.renderWorkflowModule("post-userpicker-set", "edit-parameters", stored);
        assertTrue(edit.contains("<option value=\"vm_default\" selected>Default (Supervisor)</option>")
                && edit.contains("<option value=\"assignee\" selected>Assignee</option>"), edit);
        assertEquals("Copies the user from Default (Supervisor) into Assignee.",
                host.renderWorkflowModule("post-userpicker-set", "view", stored).trim());
        assertEquals("Checks the period in the fields Start date and End date and that the reporter has enough time for it.",
                host.renderWorkflowModule("vacation-days-validator", "view", stored).trim());
        // An argument the form does not offer as a choice is still shown back in its text field.
        stored.getArgs().put("textField", "kept");
        assertTrue(host.renderWorkflowModule("post-summary-field-setter", "edit-parameters", stored)
                .contains("name=\"textField\" value=\"kept\""));

        Map<String, Object> form = new HashMap<>();
        // Form values arrive as string arrays, one per field.
        form.put("src-field", new String[] {"reporter"});
        Map<String, ?> params = host.create(PostUserpickerSetFactory.class).getDescriptorParams(form);
        assertEquals("reporter", params.get("src-field"));
        // A destination missing from the form is stored as the text "null", not left out.
        assertEquals("null", params.get("dest-field"));
    }

    @Test
    void summaryTemplatesTakeEveryVariableAndKeepUnknownOnes() {
        // Saves the current templates first, so the finally block can put them back for later
        // tests.
        ConfigurationBean configuration = new ConfigurationBean(testHost.configuration());
        Map<PeriodType, String> texts = new HashMap<>(configuration.getAutomaticSummaryTexts());
        Map<PeriodType, String> templates = new HashMap<>();
        // The daily template uses every variable. The half-day variable stays unreplaced in the
        // daily summary, which shows that variables not filled for a period type are left as
        // written.
        templates.put(PeriodType.DAILY, "${reporter}|${supervisor}|${substitute}|${description}|${vacationDays}|"
                + "${holidayScheme}|${workweekScheme}|${vacationHalfOfDay}");
        templates.put(PeriodType.HALF_DAILY, "${vacationType} ${startDate}-${endDate} ${vacationHalfOfDay}");
        templates.put(PeriodType.HOURLY, "${vacationMinutesSum} = ${vacationHours}:${vacationMinutes}, ${vacationStartTime}");
        configuration.setAutomaticSummaryTexts(templates);
        host.getComponent(ConfigurationManagerService.class).put(configuration);
        try {
            VacationDocumentCreateBean daily = VacationDocuments.daily("employee1", 42, 48);
            daily.setSubstituteName("employee3");
            assertEquals("Emma Brown|Sam Morgan|" + host.loginAs("employee3").getDisplayName()
                    + "|Family visit|5|Default holiday scheme|Default workweek scheme|${vacationHalfOfDay}",
                    summary(daily));
            // A half-day document starts and ends on the same day, and AM renders as "morning".
            assertEquals("Annual leave " + MONDAY.plusDays(49) + "-" + MONDAY.plusDays(49) + " morning",
                    summary(VacationDocuments.halfDaily("employee1", 49, HalfDayType.AM)));
            // 150 minutes splits into 2 hours and 30 minutes (150 = 2 × 60 + 30).
            assertEquals("150 = 2:30, 09:00", summary(VacationDocuments.hourly("employee1", 50, 150)));
        } finally {
            configuration.setAutomaticSummaryTexts(texts);
            host.getComponent(ConfigurationManagerService.class).put(configuration);
        }
    }

    @Test
    void subtractBooksTheTimeAndNamesTheDatesOfAnHourlyDocumentItCannotBook() throws Exception {
        // Running subtract books the document's 60 minutes on the instance linked to the issue.
        MutableIssue booked = issue(host, create(host, VacationDocuments.hourly("employee2", 0, 60)).getIssueKey());
        run(PostVacationDaysSubtract.class, booked);
        UserVacationInstanceModel instance = host.getComponent(UserVacationInstanceService.class).getForIssueId(booked.getId());
        assertEquals(60, instance.getUsedMinutes());

        String key = create(host, VacationDocuments.hourly("employee2", 1, 60)).getIssueKey();
        // Moves the second document's start after creation. Subtract then refuses, and its message
        // names the user, the vacation kind and the moved dates.
        VacationDocuments.edit(testHost, "employee2", key, VmField.START_DATE_TIME,
                VacationDocuments.jiraDate(MONDAY.plusDays(5)) + " 9:00 AM");
        WorkflowException refused = assertThrows(WorkflowException.class,
                () -> run(PostVacationDaysSubtract.class, issue(host, key)));
        assertEquals("Cannot substract days from user 'employee2(employee2)', vacationKind: Time off, startDate: "
                + MONDAY.plusDays(5) + ", endDate: " + MONDAY.plusDays(5), refused.getMessage());
    }

    @Test
    void restoreGivesHourlyTimeBackAndTurnsAWholeWorkingDayOfMinutesIntoADay() throws Exception {
        // The two documents book 120 and 420 minutes, 540 in total, on the same instance, which
        // the balance reached after both runs shows.
        MutableIssue first = issue(host, create(host, VacationDocuments.hourly("employee1", 7, 120)).getIssueKey());
        MutableIssue second = issue(host, create(host, VacationDocuments.hourly("employee1", 8, 480 - 60)).getIssueKey());
        run(PostVacationDaysSubtract.class, first);
        run(PostVacationDaysSubtract.class, second);
        UserVacationInstanceService instances = host.getComponent(UserVacationInstanceService.class);
        Integer instanceId = instances.getForIssueId(first.getId()).getId();
        // With 480 minutes per day: 5 days minus 120 minutes leaves 4 days 360; minus 420 borrows
        // a day and leaves 3 days 420.
        assertEquals("3 days 420 minutes", balance(instances.getById(instanceId)));

        run(PostVacationDaysRestore.class, second);
        // Restoring 420 gives 3 days 840. The whole 480 becomes a day, which leaves 4 days 360.
        assertEquals("4 days 360 minutes", balance(instances.getById(instanceId)));
        run(PostVacationDaysRestore.class, first);
        // Restoring 120 reaches 480 minutes, which turns back into a day: 5 days 0.
        assertEquals("5 days 0 minutes", balance(instances.getById(instanceId)));
    }

    private static String summary(VacationDocumentCreateBean bean) {
        return issue(host, create(host, bean).getIssueKey()).getSummary();
    }

    private static String balance(UserVacationInstanceModel instance) {
        // stripTrailingZeros drops the decimal scale, so five days prints as "5", not "5.00".
        return instance.getAvailableDays().stripTrailingZeros().toPlainString() + " days "
                + instance.getAvailableMinutes() + " minutes";
    }

    private static void run(Class<? extends com.opensymphony.workflow.FunctionProvider> function, MutableIssue issue)
            throws WorkflowException {
        // The issue goes in under the "issue" key of a mutable map. The arguments are empty and
        // the property set is null.
        host.create(function).execute(new HashMap<>(Collections.singletonMap("issue", issue)), new HashMap<>(), null);
    }
}
