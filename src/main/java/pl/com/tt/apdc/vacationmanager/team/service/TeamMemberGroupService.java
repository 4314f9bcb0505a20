/*
 * Reads team group memberships through TeamMemberGroupDAO and turns each entity into a
 * TeamMemberGroupModel, resolving the group by name with Jira's GroupManager. Every list method
 * passes through entitiesToModels, which drops members whose group no longer resolves. The
 * single-result lookups getById and getByGroup return the model without that filter.
 */
package pl.com.tt.apdc.vacationmanager.team.service;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberGroupDAO;
import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamMemberGroupEntity;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberGroupModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;

@Named
public class TeamMemberGroupService {

    private final TeamMemberGroupDAO teamMemberGroupDAO;

    private final GroupManager groupManager;

    @Inject
    public TeamMemberGroupService(TeamMemberGroupDAO teamMemberGroupDAO, @ComponentImport GroupManager groupManager) {
        this.teamMemberGroupDAO = teamMemberGroupDAO;
        this.groupManager = groupManager;
    }

    /**
     * An unknown id gives an empty Optional. A found row is returned even if its group no longer
     * exists.
     */
    public Optional<TeamMemberGroupModel> getById(Integer id) {
        return Optional.ofNullable(teamMemberGroupDAO.getById(id))
                .map(entity -> TeamMemberGroupModel.builder(entity, groupManager).build());
    }

    public List<TeamMemberGroupModel> getAll() {
        return entitiesToModels(teamMemberGroupDAO.getAll());
    }

    public List<TeamMemberGroupModel> getByTeamId(Integer teamId) {
        return entitiesToModels(teamMemberGroupDAO.getAllForTeam(teamId));
    }

    public List<TeamMemberGroupModel> getByTeamIds(List<Integer> teamIds) {
        return entitiesToModels(teamMemberGroupDAO.getAllForTeamsIds(teamIds));
    }

    public List<TeamMemberGroupModel> getByTeam(TeamModel model) {
        return getByTeamId(model.getId());
    }

    public List<TeamMemberGroupModel> getByTeam(TeamModel model, TeamRole role) {
        return entitiesToModels(teamMemberGroupDAO.getAllForTeamRole(model.getId(), role));
    }

    /**
     * Matching is by the group's name. When several rows match, the first one the DAO returns is
     * used.
     */
    public Optional<TeamMemberGroupModel> getByGroup(TeamModel model, TeamRole role, Group group) {
        List<TeamMemberGroupEntity> entities = teamMemberGroupDAO.getAllForTeamRoleGroup(model.getId(), role, group.getName());
        if (entities.size() > 0) {
            return Optional.of(TeamMemberGroupModel.builder(entities.get(0), groupManager).build());
        }
        return Optional.empty();
    }

    /**
     * One TeamModel is built per matching membership row, so a team with several such rows appears
     * more than once. Rows are not filtered by whether the group still resolves.
     */
    public List<TeamModel> getTeamsForGroup(TeamRole role, Group group) {
        return teamMemberGroupDAO.getTeamsForGroup(role, group.getName()).stream()
                .map(entity -> TeamModel.builder(entity.getTeam()).build()).collect(Collectors.toList());
    }

    /**
     * The result is true when any row matches team, role and group name, whether or not that group
     * still resolves in GroupManager.
     */
    public boolean isMemberAlreadyExists(TeamModel model, TeamRole role, Group group) {
        return getByGroup(model, role, group).isPresent();
    }

    /**
     * The lists can be shorter than the DAO result. For example, three rows of which one names a
     * deleted group yield two models.
     */
    protected List<TeamMemberGroupModel> entitiesToModels(List<TeamMemberGroupEntity> entities) {
        return entities.stream()
                .map(entity -> TeamMemberGroupModel.builder(entity, groupManager).build())
                .filter(member -> member.getGroup() != null)
                .collect(Collectors.toList());
    }
}
