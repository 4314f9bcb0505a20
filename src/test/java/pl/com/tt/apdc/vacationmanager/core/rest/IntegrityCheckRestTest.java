/*
 * Checks the integrity REST resource on one configured host. The first test lists its four task
 * keys. The second builds a team with a member user and a supervisor group. It then deletes that
 * user and group straight from the directory tables and runs the user and team tasks as admin,
 * plus an unknown key. It checks the reported messages, the member rows left, and that a second
 * run reports nothing for the user task. The third test shows that deleting a team succeeds after
 * its member group has gone from the directory, and that no group rows remain. The run helper
 * posts task keys and returns the results; messages picks out one task's messages.
 */
package pl.com.tt.apdc.vacationmanager.core.rest;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import jirahost.HostDatabase;
import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckAndFixResponseBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResponseBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResultBean;
import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberGroupDAO;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.service.TeamManagerService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberGroupService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberUserService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J4: the integrity tasks listed, and the team and user tasks run as admin behind the licence; a team deleted with a group gone. */
class IntegrityCheckRestTest {

    private static TestHost testHost;
    private static JiraHost host;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void listsTheFourTasks() {
        IntegrityCheckResponseBean tasks = (IntegrityCheckResponseBean) host.create(IntegrityCheckRest.class)
                .getAllIntegrityCheckTasks().getEntity();

        // Keys are sorted, so the order in which the resource lists its tasks does not matter.
        assertEquals(Arrays.asList("VM_CHECK_DOCUMENT", "VM_CHECK_DOCUMENT_INVALID_USED_TIME", "VM_CHECK_TEAM", "VM_CHECK_USER"),
                tasks.getTasks().stream().map(IntegrityCheckInfoBean::getKey).sorted().collect(Collectors.toList()));
    }

    @Test
    void teamAndUserTasksRemoveTheRowsOfUsersAndGroupsGoneFromTheDirectory() throws Exception {
        HostDatabase database = host.getComponent(HostDatabase.class);
        // Created directly in the host database, so the same tables can be emptied later without
        // going through Jira.
        database.createUser("leaver", "leaver", "Lee Ver", "leaver@example.com");
        database.createGroup("contractors");
        TeamBean bean = new TeamBean();
        bean.setName("Dev Ops");
        TeamManagerService teams = host.getComponent(TeamManagerService.class);
        TeamModel team = teams.create(bean);
        ApplicationUser leaver = host.loginAs("leaver");
        // leaver is the member the team task should later remove.
        teams.addUserToTeam(team, TeamRole.USER, leaver);
        // supervisor1 stays in the directory, so one member user row is still expected after the
        // check.
        teams.addUserToTeam(team, TeamRole.SUPERVISOR, host.loginAs("supervisor1"));
        teams.addGroupToTeam(team, TeamRole.SUPERVISOR, host.getComponent(GroupManager.class).getGroup("contractors"));
        // The result is discarded; the call is made only for its effect on the plug-in's data for
        // leaver.
        host.getComponent(VacmanUserService.class).getByUser(leaver);
        // Both user tables and the group row are removed, each together with its memberships,
        // through removeFromDirectory.
        removeFromDirectory("DELETE FROM CWD_USER WHERE LOWER_USER_NAME = ?", "leaver");
        removeFromDirectory("DELETE FROM APP_USER WHERE LOWER_USER_NAME = ?", "leaver");
        removeFromDirectory("DELETE FROM CWD_GROUP WHERE LOWER_GROUP_NAME = ?", "contractors");

        host.loginAs("admin");
        // The unknown key is passed on purpose: two results show that it produces none.
        List<IntegrityCheckResultBean> results = run("VM_CHECK_USER", "VM_CHECK_TEAM", "NO_SUCH_TASK");

        assertEquals(2, results.size());
        // The team task reports the user member before the group member, with the user id and the
        // group name in the messages.
        assertEquals(Arrays.asList(
                "Removing non existing team member user (userId: " + leaver.getId() + ") member (role: USER) from team: Dev Ops",
                "Removing non existing team member group (groupName: contractors) member (role: SUPERVISOR) from team: Dev Ops"),
                messages(results, "VM_CHECK_TEAM"));
        // One message from the user task, for the record left behind by leaver.
        assertEquals(1, messages(results, "VM_CHECK_USER").size());
        assertEquals(1, host.getComponent(TeamMemberUserService.class).getByTeamId(team.getId()).size());
        // The supervisor group row is gone, so no group members remain for the team.
        assertEquals(0, host.getComponent(TeamMemberGroupService.class).getByTeamId(team.getId()).size());
        // A second run, with the keys in the other order, finds nothing left for the user task, so
        // the first run removed what it reported.
        assertEquals(Collections.emptyList(), messages(run("VM_CHECK_TEAM", "VM_CHECK_USER"), "VM_CHECK_USER"));
    }

    @Test
    void aTeamIsDeletedWithTheRowsOfGroupsGoneFromTheDirectory() throws Exception {
        host.getComponent(HostDatabase.class).createGroup("interns");
        TeamBean bean = new TeamBean();
        bean.setName("Support");
        TeamManagerService teams = host.getComponent(TeamManagerService.class);
        TeamModel team = teams.create(bean);
        teams.addGroupToTeam(team, TeamRole.USER, host.getComponent(GroupManager.class).getGroup("interns"));
        removeFromDirectory("DELETE FROM CWD_GROUP WHERE LOWER_GROUP_NAME = ?", "interns");

        // The delete returns true even though the team's group no longer exists in the directory.
        assertTrue(teams.delete(team));
        // Read through the DAO, so no rows of any kind are left for the team.
        assertEquals(Collections.emptyList(), host.getComponent(TeamMemberGroupDAO.class).getAllForTeam(team.getId()));
    }

    private static List<IntegrityCheckResultBean> run(String... tasks) {
        return ((IntegrityCheckAndFixResponseBean) host.create(IntegrityCheckRest.class)
                .performIntegrityCheckTasks(Arrays.asList(tasks)).getEntity()).getResults();
    }

    private static List<String> messages(List<IntegrityCheckResultBean> results, String task) {
        // get() throws if the task produced no result, so asking for a skipped key fails the test.
        return results.stream().filter(result -> result.getInfo().getKey().equals(task)).findFirst().get().getMessages();
    }

    /** What Jira does when a user or a group is deleted: its row and its memberships go. */
    private static void removeFromDirectory(String sql, String lowerName) throws Exception {
        // Both deletes share one connection; memberships go where the name is either the child or
        // the parent, which covers a user's groups and a group's members.
        try (Connection connection = host.getComponent(HostDatabase.class).getConnection();
             PreparedStatement statement = connection.prepareStatement(sql);
             PreparedStatement memberships = connection.prepareStatement(
                     "DELETE FROM CWD_MEMBERSHIP WHERE LOWER_CHILD_NAME = ? OR LOWER_PARENT_NAME = ?")) {
            statement.setString(1, lowerName);
            statement.executeUpdate();
            // The same lowercase name is bound to both placeholders of the membership delete.
            memberships.setString(1, lowerName);
            memberships.setString(2, lowerName);
            memberships.executeUpdate();
        }
    }
}
