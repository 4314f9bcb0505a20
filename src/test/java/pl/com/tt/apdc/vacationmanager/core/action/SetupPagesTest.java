/*
 * Walks the setup and configuration pages on a bare in-process host, which starts with no plug-in
 * configuration. The first test checks the state before setup as admin. The wizard shows its form,
 * the configure button points at the wizard, and the configuration page refuses.
 * TestHost.runInitialSetup then changes the shared host, and each page is checked again. The
 * second test uses hr, and goes through execute instead of doExecute. Both tests read redirect
 * targets through location, which takes the Location header of the last response.
 */
package pl.com.tt.apdc.vacationmanager.core.action;

import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.initialsetup.action.ConfigureButtonAction;

import webwork.action.ActionContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The pages of the initial setup and the configuration (InitialSetup, ConfigureButton, InitVacationManagerData_DoneStep,
 * ConfigureVacationManager), behind the licence: their commands, then their views.
 */
class SetupPagesTest {

    /**
     * Action names passed to createAction and render.
     */
    private static final String WIZARD = "VacationManager.InitialSetup";
    private static final String CONFIGURATION = "VacationManager.ConfigureVacationManager";
    private static final String DONE = "VacationManager.InitVacationManagerData_DoneStep";

    private static JiraHost host;

    @BeforeAll
    static void start() {
        host = JiraHost.startInProcess();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void leadFromTheWizardToTheConfiguration() throws Exception {
        host.loginAs("admin");
        ActionSupport wizard = host.createAction(WIZARD, new HashMap<>());
        // doExecute runs only the action's own logic; the permission case in the second test goes
        // through execute.
        assertEquals("success", wizard.doExecute());
        // Before setup, the rendered wizard holds the form that posts to the initial-setup REST
        // path.
        assertTrue(host.render(WIZARD, wizard, "success").contains("POST /rest/vacation-manager/1.0/initial-setup"));
        assertEquals("/secure/VacationManager.InitialSetup.jspa", configureButtonTarget());
        ActionSupport configuration = host.createAction(CONFIGURATION, new HashMap<>());
        // Even admin is refused the configuration page while the plug-in is not set up.
        assertEquals("permissionviolation", configuration.doExecute());

        // Changes the shared host, so every check after this line expects a configured plug-in.
        TestHost.runInitialSetup(host);

        wizard = host.createAction(WIZARD, new HashMap<>());
        // Once set up, the wizard renders nothing and redirects to the configuration page instead.
        assertEquals("none", wizard.doExecute());
        assertEquals("/secure/VacationManager.ConfigureVacationManager.jspa", location());
        assertEquals("/secure/VacationManager.ConfigureVacationManager.jspa", configureButtonTarget());
        ActionSupport done = host.createAction(DONE, new HashMap<>());
        assertEquals("success", done.doExecute());
        // The done page links to the entitlements of the vacation type the setup created, labelled
        // with its name.
        assertTrue(host.render(DONE, done, "success").contains("ManageVacationDefinitions.jspa?vacationKindId=1\">Entitlements: "
                + TestHost.VACATION_TYPE + "</a>"));
        configuration = host.createAction(CONFIGURATION, new HashMap<>());
        assertEquals("success", configuration.doExecute());
        String page = host.render(CONFIGURATION, configuration, "success");
        assertTrue(page.contains("Vacations (" + TestHost.PROJECT_KEY + ")</a>"));
        // The configuration page shows the project key and the HR group that the setup stored.
        assertTrue(page.contains("<th>HR</th><td>" + TestHost.HR_GROUP + "</td>"));
    }

    @Test
    void wizardRefusesNonAdministratorsBeforeTheLicence() throws Exception {
        host.loginAs("hr");
        ActionSupport wizard = host.createAction(WIZARD, new HashMap<>());

        // execute, unlike doExecute, turns hr away with invalid-permissions.
        assertEquals("invalid-permissions", wizard.execute());
        assertTrue(host.render(WIZARD, wizard, "invalid-permissions").contains("vacation-manager-invalid-permissions"));
    }

    private static String configureButtonTarget() throws Exception {
        // "!default" makes the action run doDefault, which answers with a redirect.
        ConfigureButtonAction button = host.createAction("VacationManager.ConfigureButton!default", new HashMap<>());
        assertEquals("none", button.doDefault());
        return location();
    }

    private static String location() {
        // Reads the response of whichever action ran last in this thread.
        return ((HttpServletResponse) ActionContext.getResponse()).getHeader("Location");
    }
}
