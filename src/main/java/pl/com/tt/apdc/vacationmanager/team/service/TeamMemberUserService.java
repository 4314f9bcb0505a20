/*
 * Reads team user memberships through TeamMemberUserDAO and turns each entity into a
 * TeamMemberUserModel, resolving the user by id with Jira's UserManager. Every list method passes
 * through entitiesToModels, which drops members whose user no longer resolves. The single-result
 * lookups getById and getByUser skip that filter and return whatever the DAO row yields.
 */
package pl.com.tt.apdc.vacationmanager.team.service;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberUserDAO;
import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamMemberUserEntity;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberUserModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;

@Named
public class TeamMemberUserService {

    private final TeamMemberUserDAO teamMemberUserDAO;

    private final UserManager userManager;

    @Inject
    public TeamMemberUserService(TeamMemberUserDAO teamMemberUserDAO, @ComponentImport UserManager userManager) {
        this.teamMemberUserDAO = teamMemberUserDAO;
        this.userManager = userManager;
    }

    /**
     * An unknown id gives an empty Optional. A found row is wrapped even if its user no longer
     * resolves.
     */
    public Optional<TeamMemberUserModel> getById(Integer id) {
        return Optional.ofNullable(teamMemberUserDAO.getById(id))
                .map(entity -> TeamMemberUserModel.builder(entity, userManager).build());
    }

    public List<TeamMemberUserModel> getAll() {
        return entitiesToModels(teamMemberUserDAO.getAll());
    }

    public List<TeamMemberUserModel> getByTeamId(Integer teamId) {
        return entitiesToModels(teamMemberUserDAO.getAllForTeam(teamId));
    }

    public List<TeamMemberUserModel> getByTeam(TeamModel model) {
        return getByTeamId(model.getId());
    }

    public List<TeamMemberUserModel> getByTeamIds(List<Integer> teamIds) {
        return entitiesToModels(teamMemberUserDAO.getAllForTeamsIds(teamIds));
    }

    public List<TeamMemberUserModel> getByTeam(TeamModel model, TeamRole role) {
        return entitiesToModels(teamMemberUserDAO.getAllForTeamRole(model.getId(), role));
    }

    /**
     * Matching is by the user's id. Only the first of several matching rows is used, and a null
     * first element also gives an empty Optional through ofNullable.
     */
    public Optional<TeamMemberUserModel> getByUser(TeamModel model, TeamRole role, ApplicationUser user) {
        List<TeamMemberUserEntity> entities = teamMemberUserDAO.getAllForTeamRoleUser(model.getId(), role, user.getId());
        if (entities.size() > 0) {
            return Optional.ofNullable(entities.get(0)).map(entity -> TeamMemberUserModel.builder(entity, userManager).build());
        }
        return Optional.empty();
    }

    /**
     * Each matching membership row yields its own TeamModel, so the same team can appear several
     * times. Rows are not filtered by whether the user still resolves.
     */
    public List<TeamModel> getTeamsForUser(TeamRole role, ApplicationUser user) {
        return teamMemberUserDAO.getTeamsForUser(role, user.getId()).stream()
                .map(entity -> TeamModel.builder(entity.getTeam()).build()).collect(Collectors.toList());
    }

    /**
     * The result is true for any row with this team, role and user id, even one whose user no
     * longer resolves.
     */
    public boolean isMemberAlreadyExists(TeamModel model, TeamRole role, ApplicationUser user) {
        return getByUser(model, role, user).isPresent();
    }

    /**
     * Members whose user is null are removed. For example, if the DAO returns four rows and one
     * points at a deleted user, the list holds three models.
     */
    protected List<TeamMemberUserModel> entitiesToModels(List<TeamMemberUserEntity> entities) {
        return entities.stream()
                .map(entity -> TeamMemberUserModel.builder(entity, userManager).build())
                .filter(member -> member.getUser() != null)
                .collect(Collectors.toList());
    }
}
