/*
 * Checks incoming team REST requests and turns each failed check into a REST exception carrying a
 * TeamRestError code, a localized message from i18nHelper and, in most cases, the request field it
 * concerns. Each check either returns normally or throws, so callers chain them and the first
 * failure ends the request; validateCreatingTeamName and validateUpdatedTeamName bundle the name
 * checks in a fixed order. Membership checks resolve the team, role and user or group named in the
 * bean, then delegate the rule itself to TeamMemberUserValidator or TeamMemberGroupValidator. Many
 * checks call get() on the team lookup, so the team must already exist, which validateTeamExist
 * can confirm first.
 */
package pl.com.tt.apdc.vacationmanager.team.rest.validator;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.VacationManager;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberGroupModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberManagementBean;
import pl.com.tt.apdc.vacationmanager.team.rest.enums.TeamRestError;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberGroupService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberUserService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.team.validator.TeamMemberGroupValidator;
import pl.com.tt.apdc.vacationmanager.team.validator.TeamMemberUserValidator;

@Named
public class TeamRestValidator {

    private final TeamService teamService;

    private final UserManager userManager;

    private final I18nHelper i18nHelper;

    private final GroupManager groupManager;

    private final TeamMemberUserService teamMemberUserService;

    private final TeamMemberGroupService teamMemberGroupService;

    private final JiraAuthenticationContext jiraAuthenticationContext;

    private final UserManagementService userManagementService;

    private final TeamMemberUserValidator teamMemberUserValidator;

    private final TeamMemberGroupValidator teamMemberGroupValidator;

    private final ConfigurationService configurationService;

    @Inject
    public TeamRestValidator(
            TeamService teamService,
            @ComponentImport UserManager userManager,
            @ComponentImport I18nHelper i18nHelper,
            @ComponentImport GroupManager groupManager,
            TeamMemberUserService teamMemberUserService,
            TeamMemberGroupService teamMemberGroupService,
            @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
            UserManagementService userManagementService,
            TeamMemberUserValidator teamMemberUserValidator,
            TeamMemberGroupValidator teamMemberGroupValidator,
            ConfigurationService configurationService) {
        this.teamService = teamService;
        this.userManager = userManager;
        this.i18nHelper = i18nHelper;
        this.groupManager = groupManager;
        this.teamMemberUserService = teamMemberUserService;
        this.teamMemberGroupService = teamMemberGroupService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.userManagementService = userManagementService;
        this.teamMemberUserValidator = teamMemberUserValidator;
        this.teamMemberGroupValidator = teamMemberGroupValidator;
        this.configurationService = configurationService;
    }

    /**
     * Only checks presence of the id; the NotFound error carries the id in its message but names
     * no request field.
     */
    public void validateTeamExist(int teamId) throws NotFoundRestException {
        if (!teamService.getById(teamId).isPresent()) {
            throw new NotFoundRestException(TeamRestError.TEAM_ID_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.team.id.not.exist", teamId));
        }
    }

    /**
     * Trims the name before the lookup and in the message, so " Dev " collides with an existing
     * "Dev". Expects a non-null name, which validateCreatingTeamName ensures by running the empty
     * check first.
     */
    public void validateTeamNameNotExist(TeamBean teamBean) throws BadRequestRestException {
        if (teamService.isAlreadyExistsWithName(teamBean.getName().trim())) {
            throw new BadRequestRestException(TeamRestError.TEAM_NAME_ALREADY_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.team.name.already.exist",
                            teamBean.getName().trim()), "name");
        }
    }

    /**
     * StringUtils.isBlank is true for null, "" and whitespace-only names, so all three are
     * rejected here.
     */
    public void validateTeamNameNotEmpty(TeamBean teamBean) throws BadRequestRestException {
        if (StringUtils.isBlank(teamBean.getName())) {
            throw new BadRequestRestException(TeamRestError.TEAM_NAME_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.team.name.empty"), "name");
        }
    }

    /**
     * For updates a null name means the name is not being changed and passes; only a non-null but
     * blank name, such as "  ", is rejected.
     */
    public void validateUpdatedTeamNameNotEmpty(TeamBean teamBean) throws BadRequestRestException {
        if (teamBean.getName() != null && StringUtils.isBlank(teamBean.getName())) {
            throw new BadRequestRestException(TeamRestError.TEAM_NAME_EMPTY.name(),
                i18nHelper.getText("vacationmanager.rest.teams.error.team.name.empty"), "name");
        }
    }

    /**
     * Rejects a name only when some team already has it and it is not this team's own current
     * name. Example: team 5 named "Dev" sent back as " Dev " passes, because both sides trim to
     * "Dev"; renaming it to "Ops" while another team owns "Ops" throws. get() requires that the
     * team with the bean's id exists.
     */
    public void validateUpdatedTeamNameCorrect(TeamBean teamBean) throws BadRequestRestException {
        if (teamService.isAlreadyExistsWithName(teamBean.getName().trim()) && !(teamService.getById(teamBean.getId())
                .get().getName().trim().equals(teamBean.getName().trim()))) {
            throw new BadRequestRestException(TeamRestError.TEAM_NAME_ALREADY_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.team.name.already.exist",
                            teamBean.getName().trim()), "name");
        }
    }

    /**
     * GroupManager returns null for an unknown group name, which is the only case that throws
     * here.
     */
    public void validateGroupExist(String groupName) throws NotFoundRestException {
        if (groupManager.getGroup(groupName) == null) {
            throw new NotFoundRestException(TeamRestError.TEAM_GROUP_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.group.name.not.exist", groupName), "name");
        }
    }

    /**
     * Collects every missing field before throwing, so a request with a blank name and no role
     * gets both errors in one response instead of just the first.
     */
    public void validateTeamMemberBean(TeamMemberManagementBean teamMemberManagementBean) throws BadRequestRestException {
        ErrorContainerBean errorContainerBean = new ErrorContainerBean();

        if (StringUtils.isBlank(teamMemberManagementBean.getName())) {
            errorContainerBean.add(
                    TeamRestError.TEAM_MEMBER_NAME_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.team.member.name.empty"), "name");
        }
        if (teamMemberManagementBean.getType() == null) {
            errorContainerBean.add(
                    TeamRestError.TEAM_MEMBER_TYPE_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.team.member.type.empty"), "type");
        }
        if (teamMemberManagementBean.getRole() == null) {
            errorContainerBean.add(
                    TeamRestError.TEAM_MEMBER_ROLE_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.team.member.role.empty"), "role");
        }
        // Throws only if at least one check above added an error; a complete bean returns without
        // effect.
        if (!errorContainerBean.getErrors().isEmpty()) {
            throw new BadRequestRestException(errorContainerBean);
        }
    }

    /**
     * The team must exist for get() to succeed, and the name must be non-null for trim(). The user
     * found by the trimmed name is passed on as looked up; the membership rule is decided by
     * teamMemberUserValidator.
     */
    public void validateUserNotExistInTeam(Integer teamId, TeamMemberManagementBean teamMemberManagementBean) throws BadRequestRestException {
        TeamModel teamModel = teamService.getById(teamId).get();
        TeamRole teamRole = teamMemberManagementBean.getRole();
        ApplicationUser user = userManager.getUserByName(teamMemberManagementBean.getName().trim());

        // Each returned error message becomes a BadRequest exception, but findFirst keeps only the
        // first, so a validator reporting two messages surfaces just one.
        Optional<BadRequestRestException> errorException = teamMemberUserValidator
                .validateUserNotExistInTeam(user, teamRole, teamModel)
                .getErrorsStream().map(errorMessage -> new BadRequestRestException(
                        TeamRestError.TEAM_USER_ALREADY_EXIST_IN_TEAM.name(), errorMessage, "name")
                )
                .findFirst();
        if (errorException.isPresent()) {
            throw errorException.get();
        }
    }

    /**
     * Mirror of validateUserNotExistInTeam: the same lookups, but the rule is that the user must
     * already hold the role, and failures map to NotFound.
     */
    public void validateUserExistInTeam(Integer teamId, TeamMemberManagementBean teamMemberManagementBean) throws NotFoundRestException {
        TeamModel teamModel = teamService.getById(teamId).get();
        TeamRole teamRole = teamMemberManagementBean.getRole();
        ApplicationUser user = userManager.getUserByName(teamMemberManagementBean.getName().trim());

        Optional<NotFoundRestException> errorException = teamMemberUserValidator
                .validateUserExistInTeam(user, teamRole, teamModel)
                .getErrorsStream()
                .map(errorMessage -> new NotFoundRestException(
                        TeamRestError.TEAM_USER_NOT_EXIST_IN_TEAM.name(), errorMessage, "name")
                )
                .findFirst();
        if (errorException.isPresent()) {
            throw errorException.get();
        }
    }

    /**
     * Group counterpart of validateUserNotExistInTeam; the group is resolved by the trimmed name
     * and the rule is delegated to teamMemberGroupValidator.
     */
    public void validateGroupNotExistInTeam(Integer teamId, TeamMemberManagementBean teamMemberManagementBean) throws BadRequestRestException {
        TeamModel teamModel = teamService.getById(teamId).get();
        TeamRole teamRole = teamMemberManagementBean.getRole();
        Group group = groupManager.getGroup(teamMemberManagementBean.getName().trim());

        Optional<BadRequestRestException> errorException = teamMemberGroupValidator
                .validateGroupNotExistInTeam(group, teamRole, teamModel)
                .getErrorsStream().map(errorMessage -> new BadRequestRestException(
                        TeamRestError.TEAM_GROUP_ALREADY_EXIST_IN_TEAM.name(), errorMessage, "name")
                )
                .findFirst();
        if (errorException.isPresent()) {
            throw errorException.get();
        }
    }

    /**
     * Requires that the group already holds the role in the team; as above, only the first
     * validator message is thrown, as NotFound.
     */
    public void validateGroupExistInTeam(Integer teamId, TeamMemberManagementBean teamMemberManagementBean) throws NotFoundRestException {
        TeamModel teamModel = teamService.getById(teamId).get();
        TeamRole teamRole = teamMemberManagementBean.getRole();
        Group group = groupManager.getGroup(teamMemberManagementBean.getName().trim());

        Optional<NotFoundRestException> errorException = teamMemberGroupValidator
                .validateGroupExistInTeam(group, teamRole, teamModel)
                .getErrorsStream()
                .map(errorMessage -> new NotFoundRestException(
                        TeamRestError.TEAM_GROUP_NOT_EXIST_IN_TEAM.name(), errorMessage, "name"))
                .findFirst();
        if (errorException.isPresent()) {
            throw errorException.get();
        }
    }

    /**
     * Measures the trimmed name, so surrounding spaces do not count against
     * VacationManager.MAX_STRING_LENGTH; "  abc  " counts as 3. The name must be non-null.
     */
    public void validateTeamNameNotTooLong(TeamBean teamBean) throws BadRequestRestException {
        if (teamBean.getName().trim().length() > VacationManager.MAX_STRING_LENGTH) {
            throw new BadRequestRestException(TeamRestError.TEAM_NAME_TOO_MANY_CHARACTERS.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.team.name.too.many.characters"), "name");
        }
    }

    /**
     * The description is optional: null skips the check, and otherwise the trimmed length is
     * compared with the same limit as the name.
     */
    public void validateTeamDescriptionNotTooLong(TeamBean teamBean) throws BadRequestRestException {
        if (teamBean.getDescription() != null &&
                teamBean.getDescription().trim().length() > VacationManager.MAX_STRING_LENGTH) {
            throw new BadRequestRestException(TeamRestError.TEAM_DESCRIPTION_TOO_MANY_CHARACTERS.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.team.description.too.many.characters"), "description");
        }
    }

    /**
     * Order matters: the blank check runs first and rejects a null name, so the later trim() calls
     * in the length and uniqueness checks never see null.
     */
    public void validateCreatingTeamName(TeamBean teamBean) {
        validateTeamNameNotEmpty(teamBean);
        validateTeamNameNotTooLong(teamBean);
        validateTeamNameNotExist(teamBean);
    }

    /**
     * Unlike creation, there is no blank check here, so the name must already be non-null when
     * this runs; the uniqueness check goes first, so a clash is reported before an over-long name.
     */
    public void validateUpdatedTeamName(TeamBean teamBean) {
        validateUpdatedTeamNameCorrect(teamBean);
        validateTeamNameNotTooLong(teamBean);
    }

    /**
     * Grants access in three steps, stopping at the first that succeeds: membership in the HR
     * group, sharing any group attached to the team, or a direct membership in the team as USER or
     * SUPERVISOR.
     */
    public void validateLoggedUserCanGetAccessToTeam(int teamId) {
        ApplicationUser loggedUser = jiraAuthenticationContext.getLoggedInUser();
        // The team is fetched before the HR shortcut, so a missing team id fails even for HR
        // users.
        TeamModel team = teamService.getById(teamId).get();

        // HR users may access every team, so no membership is checked for them.
        if (userManagementService.isLoggedUserInGroup(VmGroup.HR)) {
            return;
        }

        // Compares the logged user's Jira groups with the groups added to the team; one shared
        // group is enough for access.
        Collection<Group> userGroups = groupManager.getGroupsForUser(loggedUser);
        List<TeamMemberGroupModel> teamGroups = teamMemberGroupService.getByTeam(team);

        for (TeamMemberGroupModel teamGroup : teamGroups) {
            if (userGroups.contains(teamGroup.getGroup())) {
                return;
            }
        }

        // Both roles are checked separately, so a user listed only as SUPERVISOR still passes. The
        // failure is reported as a bad request naming the user and the team.
        if (!teamMemberUserService.isMemberAlreadyExists(team, TeamRole.USER, loggedUser)
                && !teamMemberUserService.isMemberAlreadyExists(team, TeamRole.SUPERVISOR, loggedUser)) {
            throw new BadRequestRestException(TeamRestError.USER_NOT_IN_TEAM.name(),
                    i18nHelper.getText("vacationmanager.rest.teams.error.user.not.in.team",
                            loggedUser.getName(), team.getName()));
        }

    }

    /**
     * When the global configuration does not let HR change statistics visibility, the bean must
     * carry exactly the global allowUsersToViewStatistics value. Example: HR change disabled,
     * global value true, bean false leads to a throw. With HR change enabled, any bean value
     * passes.
     */
    public void validateAllowUsersViewStatisticsField(TeamBean bean) {

        if (!configurationService.getConfiguration().getAllowHrChangeStatisticsVisible() &&
                configurationService.getConfiguration().getAllowUsersToViewStatistics() != bean.getAllowUsersViewStatistics()) {

            throw new BadRequestRestException(
                    TeamRestError.TEAM_ALLOW_USER_VIEW_STATISTICS_NO_PERMISSION_TO_CHANGE.name(),
                    i18nHelper.getText("vacationmanager.dialog.allow.hr.change.team.statistics.view.warning"),
                    "allowUsersViewStatistics");
        }
    }
}
