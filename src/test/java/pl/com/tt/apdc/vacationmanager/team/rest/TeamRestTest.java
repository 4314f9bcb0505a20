/*
 * Calls TeamRest methods directly as Java methods on an instance the host creates after logging a
 * user in, and checks status codes, returned beans and the error types held in ErrorContainerBean.
 * Refusals may arrive either as returned responses or as a thrown WebApplicationException, so call
 * turns both into a Response and error reads the type of the first error. The developers group,
 * with employee1 and employee2, is set up once, and teams made by each test stay in the shared
 * host, so the tests use distinct team names.
 */
package pl.com.tt.apdc.vacationmanager.team.rest;

import com.atlassian.jira.auditing.AssociatedItem;
import com.atlassian.jira.auditing.AuditingManager;
import com.atlassian.jira.auditing.RecordRequest;

import java.util.List;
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
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamInfoBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberManagementBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMembersInfoBean;
import pl.com.tt.apdc.vacationmanager.team.rest.enums.TeamRestMemberType;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** TeamRest (J9-J11) behind the licence, as HR unless a test logs in someone else. */
class TeamRestTest {

    private static TestHost testHost;
    private static JiraHost host;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
        HostDatabase database = host.getComponent(HostDatabase.class);
        database.createGroup("developers");
        database.addUserToGroup("employee1", "developers");
        database.addUserToGroup("employee2", "developers");
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void teamsAreCreatedListedRenamedAndDeleted() {
        TeamRest rest = restAs("hr");

        // Name and description are trimmed on create; the flag was not sent, so it takes the
        // global setting.
        Response created = rest.createNewTeam(team("  Dev Ops ", " Platform "));
        assertEquals(201, created.getStatus());
        TeamBean devOps = (TeamBean) created.getEntity();
        assertEquals("Dev Ops", devOps.getName());
        assertEquals("Platform", devOps.getDescription());
        assertEquals(testHost.configuration().getAllowUsersToViewStatistics(), devOps.getAllowUsersViewStatistics());
        assertTrue(names(rest.getTeams(null)).contains("Dev Ops"));

        // An update with a null description keeps the stored description, and the new name is
        // trimmed.
        Response renamed = rest.updateTeam(devOps.getId(), team(" DevOps ", null));
        assertEquals(200, renamed.getStatus());
        assertEquals("DevOps", ((TeamBean) renamed.getEntity()).getName());
        assertEquals("Platform", ((TeamBean) renamed.getEntity()).getDescription());

        assertEquals(204, rest.deleteTeam(devOps.getId()).getStatus());
        // The second delete of the same id gives 404, which arrives as a thrown
        // WebApplicationException that call unwraps.
        assertEquals(404, call(() -> rest.deleteTeam(devOps.getId())).getStatus());
        assertFalse(names(rest.getTeams(null)).contains("DevOps"));
    }

    @Test
    void membersAreAddedAndRemovedAsUsersAndGroupsWithTrimmedNames() {
        TeamRest rest = restAs("hr");
        Integer teamId = create(rest, "Backend");

        // Surrounding spaces in the member name are trimmed for both groups and users, on add as
        // well as on remove.
        assertEquals(200, rest.addMemberToTeam(teamId, member(" developers ", TeamRestMemberType.GROUP, TeamRole.USER)).getStatus());
        assertEquals(200, rest.addMemberToTeam(teamId, member(" supervisor1", TeamRestMemberType.USER, TeamRole.SUPERVISOR)).getStatus());
        TeamMembersInfoBean members = (TeamMembersInfoBean) rest.getTeamMembersInfo(teamId).getEntity();
        assertEquals("developers", members.getUsers().getGroups().get(0).getGroupName());
        // A user member is reported by the numeric id that the host's user data gives supervisor1.
        assertEquals(10002L, members.getSupervisors().getUsers().get(0).getUserId().longValue());

        assertEquals(204, rest.removeMemberFromTeam(teamId, member(" developers ", TeamRestMemberType.GROUP, TeamRole.USER)).getStatus());
        assertEquals(204, rest.removeMemberFromTeam(teamId, member("supervisor1", TeamRestMemberType.USER, TeamRole.SUPERVISOR)).getStatus());
        members = (TeamMembersInfoBean) rest.getTeamMembersInfo(teamId).getEntity();
        assertTrue(members.getUsers().getGroups().isEmpty() && members.getSupervisors().getUsers().isEmpty());

        List<RecordRequest> records = host.getComponent(AuditingManager.class).getRecords();
        // Each removal adds an audit record in call order, so the group removal is second to last,
        // just before the user removal.
        RecordRequest groupRemoved = records.get(records.size() - 2);
        assertEquals("vacationmanager.auditing.group.removed.from.team", groupRemoved.getSummary());
        assertEquals(AssociatedItem.Type.GROUP, groupRemoved.getAssociatedItems().get(0).getType());
        assertEquals("developers", groupRemoved.getAssociatedItems().get(0).getName());
    }

    @Test
    void memberMistakesAreRefused() {
        TeamRest rest = restAs("hr");
        Integer teamId = create(rest, "Frontend");
        rest.addMemberToTeam(teamId, member("developers", TeamRestMemberType.GROUP, TeamRole.USER));

        // Group names are compared without regard to case, so Developers clashes with the
        // developers group already in the team.
        assertEquals("TEAM_GROUP_ALREADY_EXIST_IN_TEAM", error(() -> rest.addMemberToTeam(teamId,
                member("Developers", TeamRestMemberType.GROUP, TeamRole.USER))));
        assertEquals("TEAM_GROUP_NOT_EXIST", error(() -> rest.addMemberToTeam(teamId,
                member("testers", TeamRestMemberType.GROUP, TeamRole.USER))));
        assertEquals("USER_NAME_NOT_EXIST", error(() -> rest.addMemberToTeam(teamId,
                member("nobody", TeamRestMemberType.USER, TeamRole.USER))));
        // employee3 exists but was never added to this team, so removing them is refused.
        assertEquals("TEAM_USER_NOT_EXIST_IN_TEAM", error(() -> rest.removeMemberFromTeam(teamId,
                member("employee3", TeamRestMemberType.USER, TeamRole.USER))));
        // A blank name with no type and no role collects all three errors in one 400 response,
        // rather than stopping at the first.
        Response empty = call(() -> rest.addMemberToTeam(teamId, member(" ", null, null)));
        assertEquals(400, empty.getStatus());
        assertEquals(3, ((ErrorContainerBean) empty.getEntity()).getErrors().size());
        assertEquals("TEAM_MEMBER_NAME_EMPTY", error(() -> rest.removeMemberFromTeam(teamId,
                member(null, TeamRestMemberType.GROUP, TeamRole.USER))));
        // An unknown team id gives 404 before the member is looked at.
        assertEquals(404, call(() -> rest.addMemberToTeam(-1, member("employee3", TeamRestMemberType.USER, TeamRole.USER))).getStatus());
    }

    @Test
    void teamInfoMergesDirectAndGroupMembers() {
        TeamRest rest = restAs("hr");
        Integer teamId = create(rest, "Mobile");
        rest.addMemberToTeam(teamId, member("developers", TeamRestMemberType.GROUP, TeamRole.USER));
        rest.addMemberToTeam(teamId, member("employee1", TeamRestMemberType.USER, TeamRole.USER));
        rest.addMemberToTeam(teamId, member("employee3", TeamRestMemberType.USER, TeamRole.USER));
        rest.addMemberToTeam(teamId, member("supervisor2", TeamRestMemberType.USER, TeamRole.SUPERVISOR));

        // employee1 is a member both directly and through developers but is listed once; employee2
        // comes in only through the group, and employee3 only directly.
        TeamInfoBean info = (TeamInfoBean) rest.getTeamInfo(teamId).getEntity();

        assertEquals("Mobile", info.getTeam().getName());
        assertEquals("[employee1, employee2, employee3]", info.getUsers().stream().map(UserBean::getName).sorted()
                .collect(Collectors.toList()).toString());
        assertEquals("supervisor2", info.getSupervisors().get(0).getName());
    }

    @Test
    void nameMustBeGivenAndFreeIgnoringCaseAndSpaces() {
        TeamRest rest = restAs("hr");
        Integer qa = create(rest, "QA");
        create(rest, "Support");

        assertEquals("TEAM_NAME_EMPTY", error(() -> rest.createNewTeam(team("  ", null))));
        // " qa " clashes with QA because the name is trimmed and compared without regard to case.
        assertEquals("TEAM_NAME_ALREADY_EXIST", error(() -> rest.createNewTeam(team(" qa ", null))));
        assertEquals("TEAM_NAME_ALREADY_EXIST", error(() -> rest.updateTeam(qa, team("SUPPORT", null))));
        assertEquals("TEAM_NAME_EMPTY", error(() -> rest.updateTeam(qa, team(" ", null))));
        // Keeping its own name is accepted, so the uniqueness check leaves out the team being
        // updated.
        assertEquals(200, rest.updateTeam(qa, team("QA", "Quality")).getStatus());
    }

    @Test
    void accessFollowsRolesAndMembershipThroughGroups() {
        Integer teamId = create(restAs("hr"), "Data");
        Integer otherId = create(restAs("hr"), "Finance");
        restAs("hr").addMemberToTeam(teamId, member("developers", TeamRestMemberType.GROUP, TeamRole.USER));

        // employee2 is a member of Data only through the developers group, and of Finance not at
        // all.
        TeamRest employee = restAs("employee2");
        assertEquals(200, employee.getTeamInfo(teamId).getStatus());
        assertEquals("USER_NOT_IN_TEAM", error(() -> employee.getTeamInfo(otherId)));
        assertTrue(names(employee.getTeams("employee2")).contains("Data"));
        assertFalse(names(employee.getTeams("employee2")).contains("Finance"));
        // A non-HR user may list only their own teams; a null user name, which asks for all teams,
        // or another user's name is refused.
        assertEquals("INVALID_PERMISSIONS", error(() -> employee.getTeams(null)));
        assertEquals("INVALID_PERMISSIONS", error(() -> employee.getTeams("employee1")));
        // employee3 is neither in developers nor added directly, so even the team's info is
        // refused.
        assertEquals("USER_NOT_IN_TEAM", error(() -> restAs("employee3").getTeamInfo(teamId)));

        // The arguments are evaluated left to right, so employee2's call runs before the login
        // switches to hr; HR gets the same list for employee2 as employee2 does.
        assertEquals(names(restAs("employee2").getTeams("employee2")), names(restAs("hr").getTeams("employee2")));
        // No member was ever added to Finance, yet it is in the list HR gets for itself.
        assertTrue(names(restAs("hr").getTeams("hr")).contains("Finance"));
        // An unknown user name gives 404.
        assertEquals(404, call(() -> restAs("hr").getTeams("nobody")).getStatus());
    }

    @Test
    void statisticsFlagFollowsTheGlobalSettingUnlessHrMayChangeIt() {
        TeamRest rest = restAs("hr");
        Boolean global = testHost.configuration().getAllowUsersToViewStatistics();
        Integer teamId = create(rest, "Legal");

        // Sending the opposite of the global flag is refused on create and on an update that
        // carries only the flag, while HR may not change it.
        assertEquals("TEAM_ALLOW_USER_VIEW_STATISTICS_NO_PERMISSION_TO_CHANGE",
                error(() -> rest.createNewTeam(team("Audit", null, !global))));
        assertEquals("TEAM_ALLOW_USER_VIEW_STATISTICS_NO_PERMISSION_TO_CHANGE",
                error(() -> rest.updateTeam(teamId, team(null, null, !global))));

        allowHrToChangeStatistics(true);
        try {
            // Once HR may change the flag, the same requests succeed and the returned beans carry
            // the value that was sent.
            TeamBean audit = (TeamBean) rest.createNewTeam(team("Audit", null, !global)).getEntity();
            assertEquals(!global, audit.getAllowUsersViewStatistics());
            assertEquals(!global, ((TeamBean) rest.updateTeam(teamId, team(null, null, !global)).getEntity())
                    .getAllowUsersViewStatistics());
        } finally {
            // Restored in finally so that the other tests see HR unable to change the flag.
            allowHrToChangeStatistics(false);
        }
    }

    private static void allowHrToChangeStatistics(boolean allowed) {
        // Copies the current configuration, changes only the HR flag, and stores the copy.
        ConfigurationBean configuration = new ConfigurationBean(testHost.configuration());
        configuration.setAllowHrChangeStatisticsVisible(allowed);
        host.getComponent(ConfigurationManagerService.class).put(configuration);
    }

    private static TeamRest restAs(String userName) {
        host.loginAs(userName);
        // Logs in before the host creates the resource, so the calls that follow run as this user
        // until the next login.
        return host.create(TeamRest.class);
    }

    private static Integer create(TeamRest rest, String name) {
        // Creates a team with only a name and returns its id; a refusal would leave no TeamBean
        // here.
        return ((TeamBean) rest.createNewTeam(team(name, null)).getEntity()).getId();
    }

    private static TeamBean team(String name, String description) {
        return team(name, description, null);
    }

    private static TeamBean team(String name, String description, Boolean allowUsersViewStatistics) {
        TeamBean team = new TeamBean();
        team.setName(name);
        team.setDescription(description);
        team.setAllowUsersViewStatistics(allowUsersViewStatistics);
        return team;
    }

    private static TeamMemberManagementBean member(String name, TeamRestMemberType type, TeamRole role) {
        TeamMemberManagementBean member = new TeamMemberManagementBean();
        member.setName(name);
        member.setType(type);
        member.setRole(role);
        return member;
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Response teams) {
        // Meant only for getTeams responses, whose entity is a list of TeamBean.
        return ((List<TeamBean>) teams.getEntity()).stream().map(TeamBean::getName).collect(Collectors.toList());
    }

    private static Response call(Supplier<Response> call) {
        try {
            return call.get();
        } catch (WebApplicationException e) {
            return e.getResponse();
        }
    }

    private static String error(Supplier<Response> call) {
        // Reads only the first error's type; the response must carry an ErrorContainerBean with at
        // least one error.
        return ((ErrorContainerBean) call(call).getEntity()).getErrors().get(0).getType();
    }
}
