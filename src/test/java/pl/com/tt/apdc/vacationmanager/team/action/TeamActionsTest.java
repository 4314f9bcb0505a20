/*
 * Drives the team pages through the in-process host: each test logs a user in, builds an action
 * from a parameter map with createAction, and either runs execute, which includes the permission
 * and licence checks, or goes through manage or edit, which run only validate and then doExecute.
 * Outcomes are checked through the returned result strings, the Location header, success messages,
 * rendered HTML, and by reading TeamService directly. The host, the developers group and the
 * global statistics flag are set up once in start. Teams made by one test stay in the shared host
 * for the rest of the class, and each test uses its own team names so that team(name) finds the
 * right one.
 */
package pl.com.tt.apdc.vacationmanager.team.action;

import com.atlassian.jira.util.I18nHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import jirahost.HostDatabase;
import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;

import webwork.action.ActionContext;
import webwork.action.ResultException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The pages ManageTeams, EditTeam and ViewTeam (J9-J11): their commands behind the licence, and their views. */
class TeamActionsTest {

    /**
     * Action names passed both to host.createAction, to build the action, and to host.render, to
     * pick the view for a result.
     */
    private static final String MANAGE = "VacationManager.ManageTeams";
    private static final String EDIT = "VacationManager.EditTeam";
    private static final String VIEW = "VacationManager.ViewTeam";

    private static TestHost testHost;
    private static JiraHost host;
    /**
     * The global statistics setting as text. Most add and edit requests send it as
     * allowUsersViewStatistics, because while HR may not change the flag, validation accepts only
     * this value; the opposite value or a missing one makes the request end in input.
     */
    private static String global;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
        // employee1 and employee2 join developers, so adding that group to a team makes both of
        // them members without adding them directly.
        HostDatabase database = host.getComponent(HostDatabase.class);
        database.createGroup("developers");
        database.addUserToGroup("employee1", "developers");
        database.addUserToGroup("employee2", "developers");
        // Read once, before any test changes the configuration; tests that turn the HR flag on
        // restore it in finally.
        global = testHost.configuration().getAllowUsersToViewStatistics().toString();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void pagesStandBehindPermissionAndLicence() throws Exception {
        // employee1 lacks the permission, so execute answers invalid-permissions before the
        // licence is looked at.
        host.loginAs("employee1");
        assertEquals("invalid-permissions", host.createAction(MANAGE, params()).execute());
        host.loginAs("hr");
        // HR passes the permission check but the licence check fails in this host, so the add
        // command never runs; the lookup below shows that no Blocked team was stored.
        ManageTeams manageTeams = host.createAction(MANAGE, params("action", "add", "name", "Blocked", "allowUsersViewStatistics", global));
        String result = manageTeams.execute();
        assertEquals("invalid-license", result);
        // The page rendered for that result mentions the licence; the fragment "licen" matches
        // either spelling.
        assertTrue(host.render(MANAGE, manageTeams, result).contains("licen"));
        assertFalse(team("Blocked").isPresent());
        assertEquals("error", host.createAction(VIEW, params("teamId", "-1")).execute());
    }

    @Test
    void manageTeamsAddsListsAndDeletesTeams() throws Exception {
        host.loginAs("hr");
        ManageTeams add = host.createAction(MANAGE, params("action", "add", "name", "Dev Ops", "description", "Platform",
                "allowUsersViewStatistics", global));
        // A successful add answers none because it redirects: the current response's Location
        // header points at EditTeam for the new team's id.
        assertEquals("none", manage(add));
        Integer teamId = team("Dev Ops").get().getId();
        assertEquals("VacationManager.EditTeam.jspa?teamId=" + teamId, ActionContext.getResponse().getHeader("Location"));

        // With an empty name, validation fails and the input page shows the i18n error text while
        // still listing the existing Dev Ops team as a link.
        ManageTeams empty = host.createAction(MANAGE, params("action", "add", "name", "", "allowUsersViewStatistics", global));
        assertEquals("input", manage(empty));
        String page = host.render(MANAGE, empty, "input");
        assertTrue(page.contains(text("vacationmanager.action.manage.teams.add.new.error.name.empty")));
        assertTrue(page.contains(">Dev Ops</a>"));
        // " dev ops" differs from Dev Ops only by a leading space and letter case, yet it is
        // refused, so the name check trims the name and ignores case.
        assertEquals("input", manage(host.createAction(MANAGE, params("action", "add", "name", " dev ops",
                "allowUsersViewStatistics", global))));

        assertEquals("success", manage(host.createAction(MANAGE, params("action", "delete", "teamId", teamId.toString()))));
        assertFalse(team("Dev Ops").isPresent());
        // Deleting the same id a second time fails validation, because the team no longer exists.
        assertEquals("input", manage(host.createAction(MANAGE, params("action", "delete", "teamId", teamId.toString()))));
    }

    @Test
    void editTeamAddsAndRemovesUsersAndGroups() throws Exception {
        String teamId = newTeam("Backend");

        // add-group with a known group and the USER role; the expected message fills the key's two
        // placeholders with the group name and the role.
        EditTeam addGroup = host.createAction(EDIT, params("teamId", teamId, "action", "add-group", "role", "USER",
                "groupNames", "developers"));
        edit(addGroup);
        assertEquals(text("vacationmanager.action.manage.team.edit.team.success.add.group", "developers", "USER"),
                addGroup.getSuccessMessage());
        // userNames takes a comma-separated list with spaces allowed, so supervisor1 and employee3
        // both become SUPERVISOR in one request.
        edit(host.createAction(EDIT, params("teamId", teamId, "action", "add-user", "role", "SUPERVISOR",
                "userNames", "supervisor1, employee3")));
        // employee3 is already a supervisor of this team, so adding them again in the same role is
        // refused.
        assertEquals("input", edit(host.createAction(EDIT, params("teamId", teamId, "action", "add-user",
                "role", "SUPERVISOR", "userNames", "employee3"))));
        // testers was never created in the host, so adding it as a group is refused.
        assertEquals("input", edit(host.createAction(EDIT, params("teamId", teamId, "action", "add-group",
                "role", "USER", "groupNames", "testers"))));

        EditTeam page = host.createAction(EDIT, params("teamId", teamId));
        assertEquals("success", edit(page));
        String html = host.render(EDIT, page, "success");
        // employee1 appears on the page only through the developers group, and supervisor1 as a
        // direct supervisor.
        assertTrue(html.contains("<td>employee1</td>") && html.contains("<td>supervisor1</td>"));

        EditTeam removeUser = host.createAction(EDIT, params("teamId", teamId, "action", "remove-user", "role",
                "SUPERVISOR", "userNames", "employee3"));
        edit(removeUser);
        assertEquals(text("vacationmanager.action.manage.team.edit.team.success.remove.user", "employee3", "SUPERVISOR"),
                removeUser.getSuccessMessage());
        edit(host.createAction(EDIT, params("teamId", teamId, "action", "remove-group", "role", "USER",
                "groupNames", "developers")));
        // A fresh action with only teamId reads the members without executing. After employee3 and
        // the group are removed, USER is empty and only supervisor1 remains as SUPERVISOR.
        EditTeam after = host.createAction(EDIT, params("teamId", teamId));
        assertTrue(after.getUsers("USER").isEmpty());
        assertEquals(1, after.getUsers("SUPERVISOR").size());
    }

    @Test
    void viewTeamShowsMembersThroughGroups() throws Exception {
        String teamId = newTeam("Mobile");
        // Members added through a group are listed by full name and user name, and the group
        // itself is listed too.
        edit(host.createAction(EDIT, params("teamId", teamId, "action", "add-group", "role", "USER",
                "groupNames", "developers")));

        ViewTeam view = host.createAction(VIEW, params("teamId", teamId));
        String html = host.render(VIEW, view, "success");

        assertTrue(html.contains("<h1>Mobile</h1>"));
        assertTrue(html.contains("<td>Emma Brown</td><td>employee1</td>"));
        assertTrue(html.contains("<td>developers</td>"));
    }

    @Test
    void editNameChecksTheNameAndTheSubmittedStatisticsFlag() throws Exception {
        String teamId = newTeam("Sales");
        newTeam("Marketing");
        // The opposite of the global flag as text: "true" gives "false", and "false" gives "true".
        String other = String.valueOf(!Boolean.parseBoolean(global));

        // Keeping the name but sending the opposite flag is refused while HR may not change it.
        assertEquals("input", edit(host.createAction(EDIT, params("teamId", teamId, "action", "edit-name",
                "name", "Sales", "allowUsersViewStatistics", other))));
        // Taking another team's name in a different case is refused, as it is on add.
        assertEquals("input", edit(host.createAction(EDIT, params("teamId", teamId, "action", "edit-name",
                "name", "marketing", "allowUsersViewStatistics", global))));
        // A valid rename stores the description along with the new name.
        edit(host.createAction(EDIT, params("teamId", teamId, "action", "edit-name", "name", "Sales EU",
                "description", "Europe", "allowUsersViewStatistics", global)));
        assertEquals("Europe", team("Sales EU").get().getDescription());
    }

    @Test
    void teamAddedWithoutTheFlagTakesTheColumnDefaultWhenHrMayChangeIt() throws Exception {
        host.loginAs("hr");
        // With no flag in the request, the add is refused while HR may not change the flag; once
        // HR may change it, the same request succeeds and the stored flag is FALSE.
        assertEquals("input", manage(host.createAction(MANAGE, params("action", "add", "name", "Legal"))));
        allowHrToChangeStatistics(true);
        try {
            assertEquals("none", manage(host.createAction(MANAGE, params("action", "add", "name", "Legal"))));
            assertEquals(Boolean.FALSE, team("Legal").get().getAllowUsersViewStatistics());
        } finally {
            // Restored in finally so that the other tests run again with HR unable to change the
            // flag.
            allowHrToChangeStatistics(false);
        }
    }

    /** What execute does behind the licence: validate, then the command. */
    private static String manage(ManageTeams action) throws Exception {
        // Skips the permission and licence checks so that commands can run in this unlicensed
        // host. A ResultException from validate stands for the input view, so it is reported as
        // input and doExecute is not called.
        try {
            action.validate();
        } catch (ResultException e) {
            return "input";
        }
        return action.doExecute();
    }

    /**
     * Same steps as manage, for EditTeam.
     */
    private static String edit(EditTeam action) throws Exception {
        try {
            action.validate();
        } catch (ResultException e) {
            return "input";
        }
        return action.doExecute();
    }

    /**
     * Leaves hr logged in for the calls that follow, and returns the id as text so it can be
     * passed straight in as the teamId parameter.
     */
    private static String newTeam(String name) throws Exception {
        host.loginAs("hr");
        manage(host.createAction(MANAGE, params("action", "add", "name", name, "allowUsersViewStatistics", global)));
        return team(name).get().getId().toString();
    }

    private static Optional<TeamModel> team(String name) {
        // Exact, case-sensitive name match on the service's list, first hit or empty; this
        // bypasses the pages under test.
        return host.getComponent(TeamService.class).getAll().stream().filter(team -> team.getName().equals(name)).findFirst();
    }

    private static void allowHrToChangeStatistics(boolean allowed) {
        // Copies the current configuration, changes only the HR flag, and stores the copy.
        ConfigurationBean configuration = new ConfigurationBean(testHost.configuration());
        configuration.setAllowHrChangeStatisticsVisible(allowed);
        host.getComponent(ConfigurationManagerService.class).put(configuration);
    }

    private static String text(String key, String... arguments) {
        I18nHelper i18n = host.getComponent(I18nHelper.class);
        // Callers pass either no arguments or exactly two; the two-argument form fills the key's
        // first two placeholders.
        return arguments.length == 0 ? i18n.getText(key) : i18n.getText(key, arguments[0], arguments[1]);
    }

    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        // Entries alternate name and value, so the argument count must be even; a repeated name
        // keeps its last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }
}
