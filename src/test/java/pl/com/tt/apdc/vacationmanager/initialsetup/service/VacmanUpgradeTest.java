/*
 * Tests the upgrade that runs when the plugin-enabled event is published.
 * installOfVersion5WithoutTeamsField makes the install look like version 5 by dropping the teams
 * field from the stored configuration and writing 5 to the version property; enablePlugin then
 * publishes a PluginEnabledEvent. The first test checks that the upgrade adds the field to the
 * view screen, fills it on an existing issue from the reporter's team, and records version 6. The
 * second test checks that nothing happens when no user is logged in or when the version is already
 * 6. Both tests share one host from TestHost.start.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.properties.JiraProperties;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.service.TeamManagerService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class VacmanUpgradeTest {

    /**
     * Key given to the Plugin carried by the published event.
     */
    private static final String PLUGIN_KEY = "pl.com.tt.apdc.vacation-manager";
    /**
     * JiraProperties key under which the install's version number is written and read back.
     */
    private static final String VERSION_KEY = "vacman";

    private static TestHost testHost;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void enablingAnInstallOfVersion5AddsAndFillsTheTeamsField() {
        ApplicationUser employee = testHost.host().loginAs("employee1");
        TeamBean team = new TeamBean();
        team.setName("Backend");
        team.setDescription("");
        team.setAllowUsersViewStatistics(false);
        TeamManagerService teams = testHost.host().getComponent(TeamManagerService.class);
        // create returns the new team, which employee1 then joins as USER, so their issue should
        // get the team name Backend.
        teams.addUserToTeam(teams.create(team), TeamRole.USER, employee);
        // The issue is created before the rollback, as employee1, so the upgrade has to fill the
        // field on an existing issue.
        MutableIssue issue = createIssue(employee);
        // The rollback follows the issue creation, and admin logs in afterwards because the second
        // test shows the upgrade does nothing without a logged-in user.
        installOfVersion5WithoutTeamsField();
        testHost.host().loginAs("admin");

        enablePlugin();

        ConfigurationModel configuration = testHost.configuration();
        CustomField teamsField = configuration.getField(VmField.TEAMS);
        assertNotNull(teamsField);
        // The new field must sit on the first tab of the view-issue screen in the plugin's field
        // screen scheme.
        assertNotNull(testHost.host().getComponent(FieldScreenSchemeManager.class)
                .getFieldScreenScheme(configuration.getSchemeId(VmScheme.FIELD_SCREEN_SCHEME))
                .getFieldScreen(IssueOperations.VIEW_ISSUE_OPERATION).getTab(0).getFieldScreenLayoutItem(teamsField.getId()));
        // The issue is fetched again by key so the value is read from the store, not from the
        // object created earlier.
        assertEquals("[Backend]", String.valueOf(teamsField.getValue(
                testHost.host().getComponent(IssueManager.class).getIssueObject(issue.getKey()))));
        assertEquals(Integer.valueOf(6), testHost.host().getComponent(JiraProperties.class).getInteger(VERSION_KEY));
    }

    @Test
    void runsNoTaskWithoutALoggedInUserNorWhenUpToDate() {
        installOfVersion5WithoutTeamsField();
        // With no user logged in, enabling leaves the teams field absent.
        testHost.host().loginAs(null);
        enablePlugin();
        assertNull(testHost.configuration().getField(VmField.TEAMS));

        // With the version already 6, enabling as admin still adds nothing; the field is still
        // missing from the first half, so null proves no task ran.
        testHost.host().getComponent(JiraProperties.class).setProperty(VERSION_KEY, 6);
        testHost.host().loginAs("admin");
        enablePlugin();
        assertNull(testHost.configuration().getField(VmField.TEAMS));
    }

    private static void installOfVersion5WithoutTeamsField() {
        // Copies the live configuration, removes TEAMS and stores it back; each test calls this,
        // so neither depends on the other's end state.
        ConfigurationBean configuration = new ConfigurationBean(testHost.configuration());
        configuration.getFields().remove(VmField.TEAMS);
        testHost.host().getComponent(ConfigurationManagerService.class).put(configuration);
        testHost.host().getComponent(JiraProperties.class).setProperty(VERSION_KEY, 5);
    }

    /** A vacation issue as an older install holds it, created in Jira directly. */
    private static MutableIssue createIssue(ApplicationUser reporter) {
        ConfigurationModel configuration = testHost.configuration();
        // Built through IssueManager directly, with only project, first issue type, summary and
        // reporter set, so no plugin field gets a value at creation.
        IssueImpl issue = new IssueImpl();
        issue.setProjectId(configuration.getProjectId());
        issue.setIssueType(configuration.getProject().getIssueTypes().iterator().next());
        issue.setSummary("Leave");
        issue.setReporter(reporter);
        return testHost.host().getComponent(IssueManager.class).createIssueObject(reporter, issue);
    }

    private static void enablePlugin() {
        // Enabling is simulated by publishing the event, not by reloading the plugin.
        testHost.host().getComponent(EventPublisher.class).publish(new PluginEnabledEvent(new Plugin(PLUGIN_KEY)));
    }
}
