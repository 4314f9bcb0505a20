/*
 * Reuses the Statistics action with the same collaborators, handing each one to the parent
 * constructor unchanged, and overrides only the view check. Any logged-in user holding the USER
 * team role may view it, instead of whatever the parent requires.
 */
package pl.com.tt.apdc.vacationmanager.usermanagement.action;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.hrmanagement.action.Statistics;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;

public class StatisticsPersonal extends Statistics
{
    @Inject
    public StatisticsPersonal(
        @ComponentImport ApplicationProperties applicationProperties,
        @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
        VacationTypeFinder vacationKindFinder,
        VacationManagementService vacationManagementService,
        TeamService teamService) {
        super(
            applicationProperties,
            jiraAuthenticationContext,
            vacationKindFinder,
            vacationManagementService,
            teamService);
    }

    /**
     * Relies on teamService and getLoggedInUser from the parent and returns false for a user
     * without the USER role.
     */
    @Override
    public boolean hasPermissionsToView()
    {
        return teamService.isUserHasTeamRole(getLoggedInUser(), TeamRole.USER);
    }
}
