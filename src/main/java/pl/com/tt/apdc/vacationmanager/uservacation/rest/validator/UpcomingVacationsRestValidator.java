/*
 * Checks REST requests for upcoming vacations and team statistics against the logged-in user and
 * the plugin configuration. The getter methods each return a list of error beans, empty when
 * nothing is wrong, so a caller can merge their results; only the statistics check has a throwing
 * variant. The team checks take a list of team ids and yield one error per offending id, each
 * tagged with the "teamsIds" field.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest.validator;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.UnauthorizedRestException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UpcomingVacationsRestError;

@Named
public class UpcomingVacationsRestValidator {
    private final I18nHelper i18nHelper;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final TeamService teamService;
    private final UserManagementService userManagementService;
    private final ConfigurationService configurationService;

    @Inject
    public UpcomingVacationsRestValidator(@ComponentImport I18nHelper i18nHelper,
                                          @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                                          ConfigurationService configurationService,
                                          UserManagementService userManagementService,
                                          TeamService teamService) {
        this.i18nHelper = i18nHelper;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.teamService = teamService;
        this.userManagementService = userManagementService;
        this.configurationService = configurationService;
    }

    /**
     * Throws an unauthorized exception wrapping every collected statistics error, and returns
     * normally when the list is empty.
     */
    public void validateCanViewTeamStatistics() {
        Collection<ErrorInfoBean> errors = getCanViewTeamStatisticsErrors();
        if (!errors.isEmpty()) {
            throw new UnauthorizedRestException(new ErrorContainerBean(errors));
        }
    }

    public List<ErrorInfoBean> getCanViewTeamStatisticsErrors() {
        List<ErrorInfoBean> errors = new ArrayList<>();

        // The error is added only when the user is in neither the HR nor the ADMIN group and both
        // configuration flags are off; either group membership or either flag grants access.
        if (!userManagementService.isLoggedUserInGroup(VmGroup.HR) && !userManagementService.isLoggedUserInGroup(VmGroup.ADMIN)
                && !(configurationService.getConfiguration().getAllowHrChangeStatisticsVisible() || configurationService.getConfiguration().getAllowUsersToViewStatistics())) {
            errors.add(new ErrorInfoBean(
                    UpcomingVacationsRestError.TEAM_STATISTICS_NOT_ALLOWED.name(),
                    i18nHelper.getText("vacationmanager.rest.uservacation.error.upcomingvacations.cannot.view.team.statistics")));
        }

        return errors;
    }

    /**
     * Each id for which the team lookup returns an empty Optional yields one error, so an id
     * listed twice yields two errors, and an empty id list yields an empty result.
     */
    public List<ErrorInfoBean> getTeamExistErrors(List<Integer> teamsIds) {
        return teamsIds.stream()
                .filter(teamId -> !teamService.getById(teamId).isPresent())
                .map(this::toTeamNotExistError)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private ErrorInfoBean toTeamNotExistError(Integer teamId) {
        return new ErrorInfoBean(
                UpcomingVacationsRestError.TEAM_NOT_EXIST.name(),
                i18nHelper.getText("vacationmanager.rest.uservacation.error.upcomingvacations.team.not.exists", teamId),
                "teamsIds");
    }

    /**
     * The accessible team ids are fetched once for the logged-in user, then each requested id is
     * looked up in that list; every requested id not found there yields one error, in request
     * order.
     */
    public List<ErrorInfoBean> getTeamPermissionErrors(List<Integer> teamsIds) {
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        List<Integer> userTeamsIds = teamService.getAllTeamsUserHasAccessTo(user).stream()
                .map(TeamModel::getId)
                .collect(Collectors.toList());

        return teamsIds.stream()
                .filter(teamId -> !userTeamsIds.contains(teamId))
                .map(this::toNoTeamPermissionError)
                .collect(Collectors.toList());
    }

    /**
     * Has the same shape as the not-exist error but uses the permission error code and message
     * key; the team id is passed as the message argument.
     */
    private ErrorInfoBean toNoTeamPermissionError(Integer teamId) {
        return new ErrorInfoBean(
                UpcomingVacationsRestError.NO_TEAM_PERMISSION.name(),
                i18nHelper.getText("vacationmanager.rest.uservacation.error.upcomingvacations.team.no.permissions", teamId),
                "teamsIds");
    }
}
