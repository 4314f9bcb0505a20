/*
 * Backs an HR-only page that shows one team and its members by role. setTeamId runs when the
 * request is bound; it loads the team and caches it in the team field. execute returns the "error"
 * result when no team has that id. The template then calls the role-keyed helpers, which take a
 * role name as a string, convert it with TeamRole.valueOf and query the cached team through the
 * team services.
 */
package pl.com.tt.apdc.vacationmanager.team.action;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberRoleGroupsModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberGroupService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberUserService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;

@Scanned
public class ViewTeam extends ActionSupport {

    protected final TeamService teamService;
    protected final TeamMemberUserService teamMemberUserService;
    protected final TeamMemberGroupService teamMemberGroupService;
    protected final VacmanUserService vacmanUserService;
    protected final GroupManager groupManager;
    protected final I18nHelper i18nHelper;

    protected Integer teamId;
    /**
     * Holds the team loaded by setTeamId, or null when the id matches none; every team-scoped
     * helper below reads it.
     */
    protected TeamModel team;
    protected String successMessage;

    @Inject
    public ViewTeam(TeamService teamService,
                    TeamMemberUserService teamMemberUserService,
                    TeamMemberGroupService teamMemberGroupService,
                    VacmanUserService vacmanUserService,
                    @ComponentImport GroupManager groupManager,
                    @ComponentImport I18nHelper i18nHelper) {
        this.teamService = teamService;
        this.teamMemberUserService = teamMemberUserService;
        this.teamMemberGroupService = teamMemberGroupService;
        this.vacmanUserService = vacmanUserService;
        this.groupManager = groupManager;
        this.i18nHelper = i18nHelper;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR);
    }

    @Override
    public String execute() throws Exception {
        // Looks the team up again instead of testing the cached field, so a team passed to setTeam
        // does not affect this check.
        if (!teamService.getById(teamId).isPresent()) {
            return "error";
        }

        return super.execute();
    }

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
        // a missing team is reported by execute()
        this.team = teamService.getById(teamId).orElse(null);
    }

    public TeamModel getTeam() {
        return team;
    }

    /**
     * Replaces the cached team without touching teamId, so the two can disagree.
     */
    public void setTeam(TeamModel team) {
        this.team = team;
    }

    /**
     * Returns the groups attached to the team under the given role, in the order the service lists
     * their memberships.
     */
    public List<Group> getGroups(String role) {
        return teamMemberGroupService.getByTeam(team, TeamRole.valueOf(role)).stream()
                .map(teamMemberGroup -> teamMemberGroup.getGroup())
                .collect(Collectors.toList());
    }

    /**
     * Keeps members whose roles map has the role as a key, the same test isMemberHasRole applies
     * to a single member.
     */
    public Collection<TeamMemberModel> getUsers(String role) {
        return teamService.getTeamMembersForTeam(team).stream()
                .filter(member -> member.getRoles().keySet().contains(TeamRole.valueOf(role)))
                .collect(Collectors.toList());
    }

    /**
     * Returns null when the member does not hold the role, since the roles map has no entry for
     * it.
     */
    public TeamMemberRoleGroupsModel getRoleGroupsForTeamMember(TeamMemberModel teamMember, String role) {
        return teamMember.getRoles().get(TeamRole.valueOf(role));
    }

    public VacmanUserModel getVacmanUser(ApplicationUser user) {
        return vacmanUserService.getByUser(user);
    }

    public boolean isMemberHasRole(TeamMemberModel member, String role) {
        return member.getRoles().keySet().contains(TeamRole.valueOf(role));
    }

    public List<TeamModel> getAllTeams() {
        return teamService.getAll();
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    /**
     * Delegates to the service for the cached team, so setTeamId must run first.
     */
    public boolean canUsersViewStatistics() {
        return teamService.canUsersViewStatistics(team);
    }
}
