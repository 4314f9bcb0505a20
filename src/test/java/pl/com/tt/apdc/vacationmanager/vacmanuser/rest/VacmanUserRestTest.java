/*
 * Starts one shared test host, builds two teams in it and then drives VacmanUserRest as different
 * logged-in users, checking each answer against the stored user models and Jira's user ids. The
 * setup gives Dev Ops its users through a group and its supervisor directly, and gives Sales the
 * reverse, so both ways of joining a team are covered by the supervisor and role checks. The
 * scheme test changes the holiday and workweek schemes of employee1, employee2 and employee3. The
 * other tests read only teams, so the order the tests run in does not matter.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.rest;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.util.UserManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jirahost.HostDatabase;
import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.service.TeamManagerService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean.ApplicationUserBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean.UsersSchemeBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean.UsersSupervisorsBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeManagerService;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * J13 behind the licence: schemes assigned in bulk, a user's supervisors and the users of a team role. Teams: Dev Ops
 * (group developers = employee1, employee2 as users; supervisor1), Sales (employee3; group leads = supervisor2).
 */
class VacmanUserRestTest {

    /**
     * Shared by every test: started once before all of them and stopped once after them all.
     */
    private static TestHost testHost;
    private static JiraHost host;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
        // The groups are created and filled here, before the team setup below looks them up by
        // name through GroupManager.
        HostDatabase database = host.getComponent(HostDatabase.class);
        database.createGroup("developers");
        database.addUserToGroup("employee1", "developers");
        database.addUserToGroup("employee2", "developers");
        database.createGroup("leads");
        database.addUserToGroup("supervisor2", "leads");
        GroupManager groups = host.getComponent(GroupManager.class);
        UserManager users = host.getComponent(UserManager.class);
        TeamManagerService teams = host.getComponent(TeamManagerService.class);
        // Dev Ops takes its users from the developers group and its supervisor directly, while
        // Sales does the opposite, so the supervisor lookup is tested through both paths.
        TeamModel devOps = teams.create(team("Dev Ops"));
        teams.addGroupToTeam(devOps, TeamRole.USER, groups.getGroup("developers"));
        teams.addUserToTeam(devOps, TeamRole.SUPERVISOR, users.getUserByName("supervisor1"));
        TeamModel sales = teams.create(team("Sales"));
        teams.addUserToTeam(sales, TeamRole.USER, users.getUserByName("employee3"));
        teams.addGroupToTeam(sales, TeamRole.SUPERVISOR, groups.getGroup("leads"));
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void schemesAreAssignedInBulkToTheKnownUsers() {
        VacmanUserRest rest = restAs("hr");
        // Duplicating the defaults gives new scheme ids that differ from the default ones, so an
        // assigned user can be told apart from a user who was left untouched.
        Integer poland = host.getComponent(HolidaySchemeManagerService.class)
                .duplicate(testHost.configuration().getDefaultHolidayScheme(), "Poland").getId();
        Integer partTime = host.getComponent(WorkweekSchemeManagerService.class)
                .duplicate(testHost.configuration().getDefaultWorkweekScheme(), "Part time").getId();

        // "nobody" is not a known user, so it is left out of the answer, and the listed names keep
        // their request order.
        Response holidays = rest.assignHolidayScheme(schemeFor(poland, "employee1", "nobody", "employee3"));
        assertEquals(Arrays.asList("employee1", "employee3"), ((UsersSchemeBean) holidays.getEntity()).getUserNames());
        assertEquals(poland, user("employee3").getHolidayScheme().getId());
        // employee2 was not in the request, so it keeps the configured default holiday scheme.
        assertEquals(testHost.configuration().getDefaultHolidayScheme().getId(), user("employee2").getHolidayScheme().getId());

        // -1 is not a scheme id; this call reports its failure as a returned 400 status rather
        // than a thrown exception, since it is not wrapped in call().
        assertEquals(400, rest.assignWorkweekScheme(schemeFor(-1, "employee2")).getStatus());
        assertEquals(200, rest.assignWorkweekScheme(schemeFor(partTime, "employee2")).getStatus());
        assertEquals(partTime, user("employee2").getWorkweekScheme().getId());
        // Assigning a workweek scheme leaves the holiday scheme given earlier in place.
        assertEquals(poland, user("employee1").getHolidayScheme().getId());
    }

    @Test
    void supervisorsComeFromTheUsersTeamsDirectlyOrThroughGroups() {
        // employee1 reaches supervisor1 through the developers group, and employee3, asking about
        // themself, reaches supervisor2 through the leads group.
        assertEquals(Collections.singletonList("supervisor1"), supervisors(restAs("hr"), "employee1"));
        assertEquals(Collections.singletonList("supervisor2"), supervisors(restAs("employee3"), "employee3"));
        // employee3 asking about someone else gets 401, and hr asking about an unknown user gets
        // 404.
        assertEquals(401, call(() -> restAs("employee3").getSupervisorsForUser("employee1")).getStatus());
        assertEquals(404, call(() -> restAs("hr").getSupervisorsForUser("nobody")).getStatus());
    }

    @Test
    void usersOfATeamRoleAreKeyedByTheirIds() {
        VacmanUserRest rest = restAs("hr");

        // The USER role is made of employee1 and employee2 through the group plus employee3 added
        // directly. The ids are compared as sorted sets, so the order of the map does not matter.
        assertEquals(ids("employee1", "employee2", "employee3"), roleIds(rest, TeamRole.USER));
        assertEquals(ids("supervisor1", "supervisor2"), roleIds(rest, TeamRole.SUPERVISOR));
    }

    /**
     * Logs in first and creates the resource afterwards, so every call made on the returned
     * resource runs as userName.
     */
    private static VacmanUserRest restAs(String userName) {
        host.loginAs(userName);
        return host.create(VacmanUserRest.class);
    }

    private static TeamBean team(String name) {
        TeamBean team = new TeamBean();
        team.setName(name);
        return team;
    }

    private static UsersSchemeBean schemeFor(Integer schemeId, String... userNames) {
        UsersSchemeBean bean = new UsersSchemeBean();
        bean.setSchemeId(schemeId);
        bean.setUserNames(Arrays.asList(userNames));
        return bean;
    }

    /**
     * Reads the stored model again on each call, so the checks see the changes made through the
     * REST resource.
     */
    private static VacmanUserModel user(String userName) {
        return host.getComponent(VacmanUserService.class).getByUser(host.getComponent(UserManager.class).getUserByName(userName));
    }

    private static List<String> supervisors(VacmanUserRest rest, String userName) {
        // Reduces the supervisor beans to their names and keeps the order of the response.
        return ((UsersSupervisorsBean) rest.getSupervisorsForUser(userName).getEntity()).getSupervisors().stream()
                .map(ApplicationUserBean::getName).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static TreeSet<Long> roleIds(VacmanUserRest rest, TeamRole role) {
        // The entity is a map from user id to user bean. Every key is checked against its own
        // bean's id before the keys are returned.
        Map<Long, ApplicationUserBean> users = (Map<Long, ApplicationUserBean>) rest.getAllUserWithRole(role).getEntity();
        users.forEach((id, user) -> assertEquals(id, user.getId()));
        return new TreeSet<>(users.keySet());
    }

    private static TreeSet<Long> ids(String... userNames) {
        UserManager users = host.getComponent(UserManager.class);
        // Looks each name up in Jira and collects the ids into a TreeSet, so the result can be
        // compared with roleIds whatever the order.
        return Arrays.stream(userNames).map(name -> users.getUserByName(name).getId()).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Returns the normal response, or the one carried by a thrown WebApplicationException, so a
     * status can be checked whichever way the resource reports an error.
     */
    private static Response call(Supplier<Response> call) {
        try {
            return call.get();
        } catch (WebApplicationException e) {
            return e.getResponse();
        }
    }
}
