/*
 * Handles team edits for members of the HR group, extending the team view with actions that add or
 * remove users and groups under a role and that change the team's name, description and statistics
 * flag. Request values arrive through the setters. validate checks the chosen action before the
 * inherited checks run. doExecute then runs that action and returns getRedirectToReferer's result,
 * or falls back to the inherited execution when no edit action is named. Success messages list the
 * affected names together with the raw role string.
 */
package pl.com.tt.apdc.vacationmanager.team.action;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.validator.GroupValidator;
import pl.com.tt.apdc.vacationmanager.core.validator.UserValidator;
import pl.com.tt.apdc.vacationmanager.core.validator.ValidationResult;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.service.TeamManagerService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberGroupService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberUserService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.team.validator.TeamMemberGroupValidator;
import pl.com.tt.apdc.vacationmanager.team.validator.TeamMemberUserValidator;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

import webwork.action.ResultException;

@Scanned
public class EditTeam extends ViewTeam {

    /**
     * Values of getAction that select an edit step; any other value goes to the inherited
     * doExecute, and only add-user, add-group and edit-name get extra validation.
     */
    private static final String ACTION_ADD_USER = "add-user";
    private static final String ACTION_ADD_GROUP = "add-group";
    private static final String ACTION_REMOVE_USER = "remove-user";
    private static final String ACTION_REMOVE_GROUP = "remove-group";
    private static final String ACTION_EDIT_TEAM_NAME = "edit-name";

    private final I18nHelper i18nHelper;
    private final TeamManagerService teamManagerService;
    private final UserManager userManager;
    private final GroupManager groupManager;
    private final HolidaySchemeService holidaySchemeService;
    private final WorkweekSchemeService workweekSchemeService;
    private final UserValidator userValidator;
    private final GroupValidator groupValidator;
    private final TeamMemberUserValidator teamMemberUserValidator;
    private final TeamMemberGroupValidator teamMemberGroupValidator;

    /**
     * Start empty and are replaced only when a non-blank comma list is set, so actions without
     * such a parameter see empty lists.
     */
    private List<String> userNames = new LinkedList<>();
    private List<String> groupNames = new LinkedList<>();

    private String role;
    /**
     * Parsed from role by setRole, while role keeps the raw text for success messages.
     */
    private TeamRole teamRole;
    private String name;
    private String description;
    private Boolean allowUsersViewStatistics;

    @Inject
    public EditTeam(@ComponentImport I18nHelper i18nHelper, TeamService teamService,
                    TeamManagerService teamManagerService, TeamMemberUserService teamMemberUserService,
                    TeamMemberGroupService teamMemberGroupService, VacmanUserService vacmanUserService,
                    @ComponentImport UserManager userManager, @ComponentImport GroupManager groupManager,
                    HolidaySchemeService holidaySchemeService, WorkweekSchemeService workweekSchemeService,
                    UserValidator userValidator, GroupValidator groupValidator,
                    TeamMemberUserValidator teamMemberUserValidator, TeamMemberGroupValidator teamMemberGroupValidator) {
        super(teamService, teamMemberUserService, teamMemberGroupService, vacmanUserService, groupManager, i18nHelper);
        this.i18nHelper = i18nHelper;
        this.teamManagerService = teamManagerService;
        this.userManager = userManager;
        this.groupManager = groupManager;
        this.holidaySchemeService = holidaySchemeService;
        this.workweekSchemeService = workweekSchemeService;
        this.userValidator = userValidator;
        this.groupValidator = groupValidator;
        this.teamMemberUserValidator = teamMemberUserValidator;
        this.teamMemberGroupValidator = teamMemberGroupValidator;
    }

    @Override
    public boolean hasPermissionsToView() {
        // Only users in the plugin's HR group may use this action, overriding the inherited rule.
        return isLoggedUserInGroup(VmGroup.HR);
    }

    @Override
    public String doExecute() throws Exception {
        // Each edit action returns the referer redirect after running, whether or not it changed
        // anything; remove actions reach here with no action-specific validation.
        switch (getAction()) {
            case ACTION_ADD_USER:
                addUsers();
                return getRedirectToReferer();
            case ACTION_ADD_GROUP:
                addGroups();
                return getRedirectToReferer();
            case ACTION_REMOVE_USER:
                removeUsers();
                return getRedirectToReferer();
            case ACTION_REMOVE_GROUP:
                removeGroups();
                return getRedirectToReferer();
            case ACTION_EDIT_TEAM_NAME:
                editName();
                return getRedirectToReferer();
            default:
                return super.doExecute();
        }
    }

    @Override
    protected void validate() throws ResultException {
        switch (getAction()) {
            case ACTION_ADD_USER:
                validateAddUser();
                break;
            case ACTION_ADD_GROUP:
                validateAddGroup();
                break;
            case ACTION_EDIT_TEAM_NAME:
                validateEditTeamName();
                break;
        }
        // The inherited checks run after the action-specific ones, for every action.
        super.validate();
    }

    private void validateAddUser() {
        // An empty list here means no non-blank name was submitted; each check stops at the first
        // failure, so later checks never see names that failed an earlier one.
        if (userNames.isEmpty()) {
            getErrors().put("error", i18nHelper.getText("vacationmanager.error.manage.add.user.not.entered"));
            return;
        }
        ValidationResult usersExistsInJiraResult = userValidator.validateUsersExists(userNames);
        if (!usersExistsInJiraResult.isValid()) {
            getErrors().put("error", usersExistsInJiraResult.getAllErrorsString());
            return;
        }
        // Runs only after every name was confirmed to exist, so getAllUsers resolves each name; it
        // then checks that none is already in the team under the chosen role.
        ValidationResult usersNotExistsInTeamResult = teamMemberUserValidator.validateUsersNotExistInTeam(getAllUsers(), teamRole, this.team);
        if (!usersNotExistsInTeamResult.isValid()) {
            getErrors().put("error", usersNotExistsInTeamResult.getAllErrorsString());
            return;
        }
    }

    /**
     * Mirrors validateAddUser for groups: first an empty list, then existence through the group
     * validator, then membership under the role.
     */
    private void validateAddGroup() {
        if (groupNames.isEmpty()) {
            getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.team.edit.team.error.add.group.not.entered"));
            return;
        }
        ValidationResult groupsExistsInJiraResult = groupValidator.validateGroupsExists(groupNames);
        if (!groupsExistsInJiraResult.isValid()) {
            getErrors().put("error", groupsExistsInJiraResult.getAllErrorsString());
            return;
        }
        ValidationResult groupsNotExistsInTeamResult = teamMemberGroupValidator.validateGroupsNotExistInTeam(getAllGroups(), teamRole, this.team);
        if (!groupsNotExistsInTeamResult.isValid()) {
            getErrors().put("error", groupsNotExistsInTeamResult.getAllErrorsString());
            return;
        }
    }

    private void validateEditTeamName() {
        // Blank covers null, empty and whitespace-only names. The duplicate check is skipped when
        // the name is unchanged, so saving a team under its own name is not reported as taken.
        if (StringUtils.isBlank(name)) {
            getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.team.edit.team.error.edit.team.name.not.entered"));
        } else if (!Objects.equals(name, team.getName()) && teamService.isAlreadyExistsWithName(name)) {
            getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.team.edit.team.error.edit.team.already.exists"));
        }
        // When HR may not change statistics visibility, the submitted flag must equal the global
        // setting. This runs even after a name error and, sharing the "error" key, can replace
        // that message.
        if (!configurationService.getConfiguration().getAllowHrChangeStatisticsVisible() && !configurationService.getConfiguration().getAllowUsersToViewStatistics().equals(allowUsersViewStatistics)) {
            getErrors().put("error", i18nHelper.getText("vacationmanager.dialog.allow.hr.change.team.statistics.view.warning"));
        }
    }

    /**
     * Adds each submitted user under the role and lists every name in the message; users already
     * in the team are excluded earlier by validateAddUser rather than here.
     */
    private void addUsers() {
        List<String> addedUsers = new LinkedList<>();

        userNames.forEach(userName -> {
            ApplicationUser user = userManager.getUserByName(userName);
            teamManagerService.addUserToTeam(team, teamRole, user);
            addedUsers.add(userName);
        });

        // The message is set only if at least one name was processed, receiving the joined names,
        // such as "u1, u2", and the raw role string as arguments.
        if (addedUsers.size() > 0) {
            successMessage = i18nHelper.getText("vacationmanager.action.manage.team.edit.team.success.add.user",
                    addedUsers.stream().collect(Collectors.joining(", ")), role);
        }
    }

    private void addGroups() {
        List<String> addedGroups = new LinkedList<>();

        // Skips groups already in the team under the role, so the message lists only groups
        // actually added.
        groupNames.forEach(groupName -> {
            Group group = groupManager.getGroup(groupName);
            if (!teamMemberGroupService.isMemberAlreadyExists(team, teamRole, group)) {
                teamManagerService.addGroupToTeam(getTeam(), teamRole, group);
                addedGroups.add(groupName);
            }
        });

        if (addedGroups.size() > 0) {
            successMessage = i18nHelper.getText("vacationmanager.action.manage.team.edit.team.success.add.group",
                    addedGroups.stream().collect(Collectors.joining(", ")), role);
        }
    }

    private void removeUsers() {
        List<String> removedUsers = new LinkedList<>();

        // Lists only users for which removeUserFromTeam reported true; if none was removed,
        // successMessage keeps its prior value.
        userNames.forEach(userName -> {
            ApplicationUser user = userManager.getUserByName(userName);
            if (teamManagerService.removeUserFromTeam(team, teamRole, user)) {
                removedUsers.add(userName);
            }
        });

        if (removedUsers.size() > 0) {
            successMessage = i18nHelper.getText("vacationmanager.action.manage.team.edit.team.success.remove.user",
                    removedUsers.stream().collect(Collectors.joining(", ")), role);
        }
    }

    /**
     * Same rule as removeUsers, applied to groups.
     */
    private void removeGroups() {
        List<String> removedGroups = new LinkedList<>();

        groupNames.forEach(groupName -> {
            Group group = groupManager.getGroup(groupName);
            if (teamManagerService.removeGroupFromTeam(team, teamRole, group)) {
                removedGroups.add(groupName);
            }
        });

        if (removedGroups.size() > 0) {
            successMessage = i18nHelper.getText("vacationmanager.action.manage.team.edit.team.success.remove.group",
                    removedGroups.stream().collect(Collectors.joining(", ")), role);
        }
    }

    private void editName() {
        // Starts from a TeamBean built from the loaded team, so fields not edited here keep their
        // values, then overrides name, description and statistics flag and saves through the
        // manager service.
        TeamBean updatedTeam = new TeamBean(team);
        updatedTeam.setName(name);
        updatedTeam.setDescription(description);
        updatedTeam.setAllowUsersViewStatistics(allowUsersViewStatistics);
        teamManagerService.update(updatedTeam);
    }

    public void setRole(String role) {
        this.role = role;
        // Enum valueOf throws IllegalArgumentException for a name matching no TeamRole constant
        // and NullPointerException for null, so a bad role fails as soon as the parameter is set.
        this.teamRole = TeamRole.valueOf(role);
    }

    public void setUserNames(String userNames) {
        // Splits on commas, trims, and drops blank entries, so " u1, ,u2 " becomes [u1, u2]; a
        // blank argument leaves the current list unchanged.
        if (!StringUtils.isBlank(userNames)) {
            this.userNames = Arrays.stream(userNames.split(","))
                    .map(String::trim)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());
        }
    }

    /**
     * Parsed the same way as setUserNames.
     */
    public void setGroupNames(String groupNames) {
        if (!StringUtils.isBlank(groupNames)) {
            this.groupNames = Arrays.stream(groupNames.split(","))
                    .map(String::trim)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAllowUsersViewStatistics(Boolean allowUsersViewStatistics) {
        this.allowUsersViewStatistics = allowUsersViewStatistics;
    }

    /**
     * Returns the submitted flag, which is null until set.
     */
    public Boolean getAllowUsersViewStatistics() {
        return allowUsersViewStatistics;
    }

    /**
     * Both scheme lists are fetched from their services on every call.
     */
    public List<HolidaySchemeModel> getHolidaySchemes() {
        return holidaySchemeService.getAll();
    }

    public List<WorkweekSchemeModel> getWorkweekSchemes() {
        return workweekSchemeService.getAll();
    }

    /**
     * Resolves the names in list order through the user manager, keeping whatever getUserByName
     * returns for each name without filtering.
     */
    public List<ApplicationUser> getAllUsers() {
        return userNames.stream()
                .map(userManager::getUserByName)
                .collect(Collectors.toList());
    }

    public List<Group> getAllGroups() {
        return groupNames.stream()
                .map(groupManager::getGroup)
                .collect(Collectors.toList());
    }
}
