/*
 * Sets up a team whose USER role is filled by a group and whose SUPERVISOR role holds one user,
 * then renders the user-schemes page as HR to check which users it lists. Team membership is built
 * through the services before the page action is created.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.security.groups.GroupManager;

import java.util.Collections;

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

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J13's page: the users of the USER team role with their teams and schemes, for HR. */
class ManageUserSchemesTest {

    private static final String ALIAS = "VacationManager.ManageUserSchemes";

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
    void listsTheTeamUsersWithTheirTeamsAndSchemes() throws Exception {
        // employee1 joins the team only through this group, so the listing has to resolve group
        // members to show that user.
        host.getComponent(HostDatabase.class).createGroup("developers");
        host.getComponent(HostDatabase.class).addUserToGroup("employee1", "developers");
        TeamBean bean = new TeamBean();
        bean.setName("Dev Ops");
        TeamManagerService teams = host.getComponent(TeamManagerService.class);
        TeamModel devOps = teams.create(bean);
        // The group fills the USER role, while supervisor1 is added directly in the SUPERVISOR
        // role.
        teams.addGroupToTeam(devOps, TeamRole.USER, host.getComponent(GroupManager.class).getGroup("developers"));
        teams.addUserToTeam(devOps, TeamRole.SUPERVISOR, host.loginAs("supervisor1"));

        host.loginAs("hr");
        ManageUserSchemes page = host.createAction(ALIAS, Collections.emptyMap());
        // The host is unlicensed, so execute answers invalid-license and the success template is
        // rendered from the same action.
        assertEquals("invalid-license", page.execute());
        String html = host.render(ALIAS, page, "success");

        assertTrue(html.contains("<tr><td>Emma Brown</td><td>employee1</td>\n<td>Dev Ops</td>"));
        // A user who holds only the SUPERVISOR role is not listed.
        assertFalse(html.contains("supervisor1"));
        // No scheme is assigned in this test, and the page shows the default workweek scheme's
        // name as a link.
        assertTrue(html.contains(">" + testHost.configuration().getDefaultWorkweekScheme().getName() + "</a>"));
    }
}
