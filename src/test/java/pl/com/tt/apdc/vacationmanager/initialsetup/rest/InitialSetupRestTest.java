/*
 * Integration tests of the initial setup, run against a host that TestHost.start brings up once
 * for the class and stop tears down after all tests. All tests share that host, so the setup has
 * already run by the time any test starts, and a second setup is refused. One test inspects
 * everything the setup built: the project, issue type, linked vacation type, workflow statuses,
 * screen scheme description, HR permissions, reindex message and default schemes. The others check
 * how the project-step and full-setup validators order their errors. The helpers errorTypes,
 * statusNames and component wrap the shared host so each assertion compares plain lists of names.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.rest;

import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.opensymphony.workflow.loader.StepDescriptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.rest.ConfigurationRest;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.RestException;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.InitSetupBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.ProjectBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.rest.validator.InitialSetupRestValidator;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InitialSetupRestTest {

    private static TestHost testHost;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    /** The setup itself ran in TestHost.start (POST /initial-setup as admin); this checks what it built. */
    @Test
    void buildsTheVacationProjectAndStoresItsConfiguration() {
        ConfigurationModel configuration = testHost.configuration();
        Project project = configuration.getProject();
        assertEquals(TestHost.PROJECT_KEY, project.getKey());
        // Relies on the map's toString to show exactly one entry, the HR key mapped to the test's
        // HR group.
        assertEquals("{HR=" + TestHost.HR_GROUP + "}", configuration.getGroups().toString());
        // Taking the first issue type is unambiguous because the next assertion proves the project
        // has exactly one, the vacation type.
        IssueType issueType = project.getIssueTypes().iterator().next();
        assertEquals(Collections.singletonList(TestHost.VACATION_TYPE),
                project.getIssueTypes().stream().map(IssueType::getName).collect(Collectors.toList()));
        // Assumes the finder lists the setup's vacation type first, and that its issue type id
        // equals the project's only issue type.
        VacationTypeModel vacationType = component(VacationTypeFinder.class).getAll().get(0);
        assertEquals(issueType.getId(), vacationType.getIssueTypeId());
        // project, issue type, HR group and the 12 fields all resolve
        Response errors = testHost.host().create(ConfigurationRest.class).getConfigurationErrors();
        assertEquals(Collections.emptyList(), ((ErrorContainerBean) errors.getEntity()).getErrors());

        WorkflowSchemeManager workflowSchemeManager = component(WorkflowSchemeManager.class);
        // The workflow is found by name through the workflow scheme mapping for this project and
        // issue type, not by a fixed name.
        JiraWorkflow workflow = component(WorkflowManager.class)
                .getWorkflow(workflowSchemeManager.getWorkflowName(project, issueType.getId()));
        // getSteps yields a raw list, hence the Object loop variable and casts; each step must
        // carry the same name as the status it is linked to.
        for (Object step : workflow.getDescriptor().getSteps()) {
            assertEquals(((StepDescriptor) step).getName(),
                    component(StatusManager.class).getStatus(workflow.getLinkedStatusId((StepDescriptor) step)).getName());
        }
        // List equality is order-sensitive, so the approved ids must resolve to exactly Approved,
        // and the closed ids to Rejected then Cancelled.
        assertEquals(Collections.singletonList("Approved"), statusNames(configuration.getDocumentStatusesApprovedIds()));
        assertEquals(Arrays.asList("Rejected", "Cancelled"), statusNames(configuration.getDocumentStatusesClosedIds()));

        // The expected description comes from I18nHelper, so the check follows whatever text the
        // message key resolves to.
        assertEquals(component(I18nHelper.class).getText("vacationmanager.initialsetup.issue.type.scheme.description"),
                component(IssueTypeScreenSchemeManager.class)
                        .getIssueTypeScreenScheme(configuration.getSchemeId(VmScheme.ISSUE_TYPE_SCREEN_SCHEME)).getDescription());
        UserManager userManager = component(UserManager.class);
        PermissionManager permissionManager = component(PermissionManager.class);
        // The hr user must be able to edit issues in the new project.
        assertTrue(permissionManager.hasPermission(ProjectPermissions.EDIT_ISSUES, project, userManager.getUserByName("hr")));
        // The setup leaves a reindex message registered under the plugin's message key.
        assertEquals("vacationmanager.name.plugin", component(ReindexMessageManager.class).getMessageKey());
        assertNotNull(configuration.getDefaultHolidayScheme());
        assertNotNull(configuration.getDefaultWorkweekScheme());
    }

    @Test
    void refusesASecondSetupBeforeReadingItsBody() {
        // Counting projects before and after shows that the refused setup created nothing.
        int projects = component(ProjectManager.class).getProjectObjects().size();

        // An empty InitSetupBean is sent on purpose: if its fields were validated, field errors
        // would appear, so a lone INITIAL_SETUP_ALREADY_DONE shows the refusal comes first.
        assertEquals(Collections.singletonList("INITIAL_SETUP_ALREADY_DONE"),
                errorTypes(() -> testHost.host().create(InitialSetupRest.class).initialize(new InitSetupBean())));
        assertEquals(projects, component(ProjectManager.class).getProjectObjects().size());
    }

    @Test
    void projectStepListsProjectErrorsBeforeGroupErrors() {
        ValidationRest validation = testHost.host().create(ValidationRest.class);

        // A free name and key with an existing group passes the project step with 204 and no body.
        assertEquals(204, validation.validateProjectStep(project("Holidays", "HOL", TestHost.HR_GROUP)).getStatus());
        // The name and key taken by the setup plus a missing group give three errors, and the list
        // comparison pins their order: name, then key, then group.
        assertEquals(Arrays.asList("projectName", "projectKey", "GROUP_NOT_EXISTS"),
                errorTypes(() -> validation.validateProjectStep(project("Vacations", TestHost.PROJECT_KEY, "no-such-group"))));
    }

    @Test
    void checksTheVacationTypeOnlyOnceTheProjectStepPasses() {
        InitialSetupRestValidator validator = testHost.host().getComponent(InitialSetupRestValidator.class);
        // Borrows the vacation type from TestHost.initSetup; its name already exists, as the
        // ISSUE_TYPE_NAME_ALREADY_EXISTS result further down shows.
        VacationTypeCreateBean vacationType = TestHost.initSetup("HOL").getVacationType();

        // Key "V" fails the project step, and only projectKey is reported, so the vacation type
        // with the taken name was not checked yet.
        InitSetupBean badKey = new InitSetupBean(project("Holidays", "V", TestHost.HR_GROUP), vacationType);
        assertEquals(Collections.singletonList("projectKey"), errorTypes(() -> validator.validateInitialSetup(badKey)));
        InitSetupBean goodKey = new InitSetupBean(project("Holidays", "HOL", TestHost.HR_GROUP), vacationType);
        assertEquals(Collections.singletonList("ISSUE_TYPE_NAME_ALREADY_EXISTS"),
                errorTypes(() -> validator.validateInitialSetup(goodKey)));
        // Renaming the same bean to an unused name lets it pass the separate vacation-type step
        // with 204.
        vacationType.setName("Sick leave");
        assertEquals(204, testHost.host().create(ValidationRest.class).validateVacationTypeStep(vacationType).getStatus());
    }

    /**
     * Description is empty and the lead is always admin; only name, key and HR group vary between
     * calls.
     */
    private static ProjectBean project(String name, String key, String hrGroup) {
        return new ProjectBean(name, key, "", "admin", hrGroup);
    }

    /**
     * Fails unless the call throws RestException with status 400, then returns the error types in
     * the order the response lists them.
     */
    private static List<String> errorTypes(Executable call) {
        RestException e = assertThrows(RestException.class, call);
        assertEquals(400, e.getResponse().getStatus());
        return ((ErrorContainerBean) e.getResponse().getEntity()).getErrors().stream().map(ErrorInfoBean::getType)
                .collect(Collectors.toList());
    }

    /**
     * Resolves each status id to its name, keeping the input order so callers can compare ordered
     * lists.
     */
    private static List<String> statusNames(List<String> statusIds) {
        return statusIds.stream().map(id -> component(StatusManager.class).getStatus(id).getName())
                .collect(Collectors.toList());
    }

    /**
     * Looks components up on the shared host, so it only works after start has run.
     */
    private static <T> T component(Class<T> type) {
        return testHost.host().getComponent(type);
    }
}
