/*
 * Coordinates team lifecycle and membership changes, and records each change that goes ahead in
 * the team audit log. Create and update persist through TeamDAO and wrap the saved entity in a
 * TeamModel before logging it. Delete and member removal first look the record up, return false
 * when it is absent, and log before deleting. Lookups go through the read-only member services,
 * while member writes go through the member manager services.
 */
package pl.com.tt.apdc.vacationmanager.team.service;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.team.audit.TeamAuditLog;
import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamDAO;
import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamEntity;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberGroupModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberUserModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberGroupBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberUserBean;

@Named
public class TeamManagerService {

    private final TeamDAO teamDAO;

    private final TeamMemberGroupService teamMemberGroupService;

    private final TeamMemberGroupManagerService teamMemberGroupManagerService;

    private final TeamMemberUserService teamMemberUserService;

    private final TeamMemberUserManagerService teamMemberUserManagerService;

    private final TeamAuditLog teamAuditLog;

    @Inject
    public TeamManagerService(TeamDAO teamDAO, TeamMemberGroupService teamMemberGroupService, TeamMemberGroupManagerService teamMemberGroupManagerService,
                              TeamMemberUserService teamMemberUserService, TeamMemberUserManagerService teamMemberUserManagerService, TeamAuditLog teamAuditLog) {
        this.teamDAO = teamDAO;
        this.teamMemberGroupService = teamMemberGroupService;
        this.teamMemberGroupManagerService = teamMemberGroupManagerService;
        this.teamMemberUserService = teamMemberUserService;
        this.teamMemberUserManagerService = teamMemberUserManagerService;
        this.teamAuditLog = teamAuditLog;
    }

    /**
     * The model is built from the entity that the DAO returns, so the logged and returned team
     * carries the stored id rather than only what the bean held.
     */
    public TeamModel create(TeamBean bean) {
        TeamModel team = TeamModel.builder(teamDAO.create(bean)).build();
        teamAuditLog.logTeamCreated(team);
        return team;
    }

    public TeamModel update(TeamBean bean) {
        TeamModel team = TeamModel.builder(teamDAO.update(bean)).build();
        teamAuditLog.logTeamUpdated(team);
        return team;
    }


    /**
     * Existence is checked by the model's id. If no entity exists, nothing is logged or deleted
     * and false is returned. The boolean result otherwise comes from TeamDAO.delete.
     */
    public Boolean delete(TeamModel model) {
        TeamEntity entity = teamDAO.getById(model.getId());
        if (entity == null) {
            return false;
        }
        // The deletion is logged with the caller's model before any rows go, while the team and
        // its members still exist.
        teamAuditLog.logTeamDeleted(model);
        // getByTeamId skips members whose user no longer resolves, so only resolvable members are
        // deleted here; the same holds for groups below. TeamDAO.delete removes the rest.
        teamMemberUserService.getByTeamId(entity.getID()).forEach(teamMemberUserModel -> teamMemberUserManagerService.delete(teamMemberUserModel));
        teamMemberGroupService.getByTeamId(entity.getID()).forEach(teamMemberGroupModel -> teamMemberGroupManagerService.delete(teamMemberGroupModel));
        return teamDAO.delete(entity.getID());
    }

    /**
     * The bean holds only role, user id and team id. No check for an identical existing membership
     * is made here; TeamMemberUserService.isMemberAlreadyExists answers that question.
     */
    public TeamMemberUserModel addUserToTeam(TeamModel team, TeamRole role, ApplicationUser user) {
        TeamMemberUserBean newUser = new TeamMemberUserBean();
        newUser.setRole(role);
        newUser.setUserId(user.getId());
        newUser.setTeamId(team.getId());
        TeamMemberUserModel model = teamMemberUserManagerService.create(newUser);
        teamAuditLog.logUserAddedToTeam(model);
        return model;
    }

    /**
     * The group is stored by name, not by object, and is resolved again through GroupManager when
     * the model is built.
     */
    public TeamMemberGroupModel addGroupToTeam(TeamModel team, TeamRole role, Group group) {
        TeamMemberGroupBean newGroup = new TeamMemberGroupBean();
        newGroup.setRole(role);
        newGroup.setGroupName(group.getName());
        newGroup.setTeamId(team.getId());
        TeamMemberGroupModel model = teamMemberGroupManagerService.create(newGroup);
        teamAuditLog.logGroupAddedToTeam(model);
        return model;
    }

    /**
     * getByUser returns only the first matching membership, so when duplicates exist a single call
     * removes just one row. The result is the DAO's delete result.
     */
    public boolean removeUserFromTeam(TeamModel team, TeamRole role, ApplicationUser user) {
        TeamMemberUserModel model = teamMemberUserService.getByUser(team, role, user).orElse(null);
        if (model == null) {
            return false;
        }
        teamAuditLog.logUserRemovedFromTeam(model);
        return teamMemberUserManagerService.delete(model);
    }

    /**
     * This mirrors removeUserFromTeam: a lookup by team, role and group name, then audit logging
     * and deletion of the first match only.
     */
    public boolean removeGroupFromTeam(TeamModel team, TeamRole role, Group group) {
        TeamMemberGroupModel model = teamMemberGroupService.getByGroup(team, role, group).orElse(null);
        if (model == null) {
            return false;
        }
        teamAuditLog.logGroupRemovedFromTeam(model);
        return teamMemberGroupManagerService.delete(model);
    }
}
