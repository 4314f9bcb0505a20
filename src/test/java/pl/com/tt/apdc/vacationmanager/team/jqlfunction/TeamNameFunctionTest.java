/*
 * Creates vacation documents whose teams field holds a single new team, then runs JQL through the
 * host's SearchService and compares the keys of the issues found. The field is addressed as
 * cf[id], using the id the configuration holds for the teams field. The checks show that teamName
 * matches the whole team name, so Dev Ops and Dev_Ops each find only their own document and a
 * fragment of a name finds nothing. A call with two arguments makes the search throw
 * SearchException.
 */
package pl.com.tt.apdc.vacationmanager.team.jqlfunction;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.web.bean.PagerFilter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.service.TeamManagerService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIssueService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J12: the descriptor's JQL function teamName, resolved by the host's SearchService over the teams field. */
class TeamNameFunctionTest {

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
    void teamNameMatchesTheDocumentsLabelledWithThatTeamOnly() throws Exception {
        String devOps = issueOfTeam("Dev Ops");
        String devUnderscoreOps = issueOfTeam("Dev_Ops");
        // Builds the clause's left-hand side, for example cf[10100] if the configured field id
        // were 10100.
        String teams = "cf[" + testHost.configuration().getFieldId(VmField.TEAMS) + "]";

        assertEquals(Collections.singletonList(devOps), search(teams + " = teamName(\"Dev Ops\")"));
        assertEquals(Collections.singletonList(devUnderscoreOps), search(teams + " = teamName(\"Dev_Ops\")"));
        // "Ops" is part of both names, yet it matches neither document.
        assertEquals(Collections.emptyList(), search(teams + " = teamName(\"Ops\")"));
        // teamName takes a single argument; a second one fails the search instead of matching
        // either team.
        assertThrows(SearchException.class, () -> search(teams + " = teamName(\"Dev Ops\", \"Sales\")"));
    }

    /** A document of the project whose teams field the plug-in sets to a new team of this name; its key. */
    private static String issueOfTeam(String teamName) {
        TeamBean bean = new TeamBean();
        bean.setName(teamName);
        // The team is made through TeamManagerService with only a name, bypassing the REST and
        // page validation.
        TeamModel team = host.getComponent(TeamManagerService.class).create(bean);
        IssueImpl issue = new IssueImpl();
        issue.setProjectId(testHost.configuration().getProject().getId());
        issue.setSummary("Leave of " + teamName);
        // The issue goes into the configured project as employee1; loginAs both switches the user
        // and returns the user that createIssueObject needs.
        MutableIssue stored = host.getComponent(IssueManager.class).createIssueObject(host.loginAs("employee1"), issue);
        // Only this step writes the team into the document's teams field, which the JQL clause
        // then searches.
        host.getComponent(VacationDocumentIssueService.class).setTeams(stored, Collections.singletonList(team));
        return stored.getKey();
    }

    private static List<String> search(String jql) throws SearchException {
        SearchService searchService = host.getComponent(SearchService.class);
        // Parses and runs the query with a null user and unlimited paging, and returns the issue
        // keys in result order.
        return searchService.search(null, searchService.parseQuery(null, jql).getQuery(), PagerFilter.getUnlimitedFilter())
                .getResults().stream().map(Issue::getKey).collect(Collectors.toList());
    }
}
