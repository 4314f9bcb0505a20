/*
 * Checks what the issue page of a vacation document shows each user, on one host started once for
 * the class: the panel's period lines, the team and holiday-scheme links, the requests-to-approve
 * badge and the list of menu items. Each test creates its own document through the shared
 * builders, logs in as the viewer and searches the HTML returned by browsing the issue. The web
 * conditions are also called directly. They are built by the host and given a proxied request that
 * answers only its URI. Both tests share the host and the documents they create.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.contextprovider;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.webcondition.ConfigurationBooleanPropertyCondition;
import pl.com.tt.apdc.vacationmanager.webcondition.ViewingProjectCondition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.create;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.VacationDocuments.issue;

/** J35: the issue panel, the waiting-for-approval badge and the menu items of each user on /browse/KEY. */
class IssuePanelTest {

    /**
     * Set once in start and shared by both tests until stop.
     */
    private static TestHost testHost;
    private static JiraHost host;

    @BeforeAll
    static void start() {
        // Starts the host with the Time off type, team Dev and the entitlements that the panel,
        // badge and menu checks rely on.
        testHost = VacationDocuments.start();
        host = testHost.host();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void panelAndBadgeShowWhatTheViewerMaySee() {
        // Days 4 to 7 after the first Monday of March run from Friday to the next Monday, so the
        // panel counts 4 calendar days, with Saturday and Sunday off.
        String key = create(host, VacationDocuments.daily("employee2", 4, 7)).getIssueKey();

        host.loginAs("supervisor1");
        String supervisorPage = host.browse(key);
        assertTrue(supervisorPage.contains("<p>Calendar days in the period: 4</p><p>Days off in the period: Saturday, Sunday</p>"),
                supervisorPage);
        // The supervisor sees the team link and the holiday scheme. Further down, employee1, a
        // teammate but not the reporter, sees the period lines but not the scheme.
        assertTrue(supervisorPage.contains("Dev</a>") && supervisorPage.contains("Holiday scheme: <a "), supervisorPage);
        // Before the assignment below, the supervisor gets no badge for this document.
        assertFalse(supervisorPage.contains("Requests to approve ("), supervisorPage);
        host.loginAs("employee1");
        String otherPage = host.browse(key);
        assertTrue(otherPage.contains("Days off in the period") && !otherPage.contains("Holiday scheme:"), otherPage);

        ApplicationUser hr = host.loginAs("hr");
        IssueService issueService = host.getComponent(IssueService.class);
        // HR assigns the document to supervisor1 through IssueService. That assignment is what
        // makes it count in the badge checked next.
        issueService.update(hr, issueService.validateUpdate(hr, issue(host, key).getId(),
                issueService.newIssueInputParameters().setAssigneeId("supervisor1")));
        host.loginAs("supervisor1");
        assertTrue(host.browse(key).contains(
                "<a href=\"/secure/VacationManager.Redirect!requestsToApprove.jspa\">Requests to approve (1)</a>"));
    }

    @Test
    void menuItemsFollowTheViewersGroupsAndTheConfiguration() {
        // The half-day request only provides an issue page to browse. The menu lists do not depend
        // on its content.
        String key = create(host, VacationDocuments.halfDaily("employee1", 0, HalfDayType.AM)).getIssueKey();

        // Each user's list holds the item keys in page order, with the plug-in prefix stripped by
        // items(String). A change in order or visibility breaks the exact match.
        assertEquals("[create-request, my-requests, admin-get-started, statistics-personal, top-menu]", items("employee1", key));
        assertEquals("[statistics, statistics-team, admin-get-started, requests-to-approve, manage-holiday-schemes, "
                + "manage-workweek-schemes, top-menu]", items("supervisor1", key));
        assertEquals("[statistics, statistics-team, manage-teams, manage-user-schemes, manage-vacation-definitions, "
                + "manage-holiday-schemes, manage-workweek-schemes, admin-get-started, top-menu]", items("hr", key));
        assertEquals("[admin-get-started, manage-vacation-types, configuration, top-menu]", items("admin", key));

        ApplicationUser employee = host.loginAs("employee1");
        // The helper carries only a request whose URI is the VAC project summary, with no
        // parameter map.
        JiraHelper projectPage = new JiraHelper(request("/projects/VAC/summary"), Collections.emptyMap());
        AbstractWebCondition teamCalendar = condition(ConfigurationBooleanPropertyCondition.class, "allowUsersToViewStatistics");
        // The project condition is true on the VAC project page and false on VACX, so a key that
        // only starts with VAC does not count.
        assertTrue(condition(ViewingProjectCondition.class, null).shouldDisplay(employee, projectPage));
        assertFalse(condition(ViewingProjectCondition.class, null).shouldDisplay(employee,
                new JiraHelper(request("/projects/VACX/summary"), Collections.emptyMap())));
        // The team-calendar condition is false while allowUsersToViewStatistics is off.
        assertFalse(teamCalendar.shouldDisplay(employee, projectPage));
        allowUsersToViewStatistics(true);
        // The finally turns the setting back off, so the employee1 menu lists asserted above hold
        // whichever order the tests run in.
        try {
            assertTrue(teamCalendar.shouldDisplay(employee, projectPage));
            assertTrue(items("employee1", key).contains("statistics-team"), "ViewingStatisticsCondition");
        } finally {
            allowUsersToViewStatistics(false);
        }
    }

    private static void allowUsersToViewStatistics(boolean allowed) {
        // Copies the current configuration, changes one flag and stores the copy through the
        // configuration service.
        ConfigurationBean configuration = new ConfigurationBean(testHost.configuration());
        configuration.setAllowUsersToViewStatistics(allowed);
        host.getComponent(ConfigurationManagerService.class).put(configuration);
    }

    /** The keys of the web items on the page of the issue for the user, without the plug-in's prefix. */
    private static String items(String user, String key) {
        // Logs in first, because the items on the page depend on the viewing user.
        host.loginAs(user);
        return items(host.browse(key)).toString();
    }

    private static AbstractWebCondition condition(Class<? extends AbstractWebCondition> type, String property) {
        // Built by the host so its dependencies are supplied. init gets the property name under
        // the key "property", or an empty map when none is given.
        AbstractWebCondition condition = host.create(type);
        condition.init(property == null ? Collections.emptyMap() : Collections.singletonMap("property", property));
        return condition;
    }

    private static HttpServletRequest request(String uri) {
        // A dynamic proxy implements the servlet request. getRequestURI returns the given URI and
        // every other method returns null, including those returning primitives, which would fail
        // on unboxing.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> "getRequestURI".equals(method.getName()) ? uri : null);
    }

    private static List<String> items(String page) {
        List<String> items = new ArrayList<>();
        // Captures the id of each li element in page order. Only an li whose first and only
        // attribute is id matches.
        Matcher item = Pattern.compile("<li id=\"([^\"]+)\">").matcher(page);
        while (item.find()) {
            items.add(item.group(1).replace("vacation-manager-", ""));
        }
        return items;
    }
}
