/*
 * Builds the context map for a Jira web fragment so it can show how many vacation documents wait
 * for the current user's approval. Only users holding the supervisor team role are counted, and
 * the count is the size of the search service's waiting-for-approval result.
 */
package pl.com.tt.apdc.vacationmanager.contextprovider;

import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.Map;

import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;

public class RequestToApproveNotificationContextProvider extends AbstractJiraContextProvider {

  private final TeamService teamService;
  private final VacationDocumentSearchService vacationDocumentSearchService;

  public RequestToApproveNotificationContextProvider(@ComponentImport I18nHelper i18nHelper,
      TeamService teamService, VacationDocumentSearchService vacationDocumentSearchService) {
    this.teamService = teamService;
    this.vacationDocumentSearchService = vacationDocumentSearchService;
  }

  @Override
  public Map getContextMap(ApplicationUser applicationUser, JiraHelper jiraHelper) {
    Map<String, Object> map = new HashMap<>();
    // Non-supervisors get an empty map, so the fragment receives no notifications key at all.
    if (teamService.isUserHasTeamRole(applicationUser, TeamRole.SUPERVISOR)) {
      int notificationCount = vacationDocumentSearchService.getWaitingForApproval(applicationUser)
          .size();
      // A zero count also leaves the key out, while three waiting documents become the string
      // "(3)".
      if (notificationCount > 0) {
        map.put("notifications", "(" + notificationCount + ")");
      }
    }
    return map;
  }
}
