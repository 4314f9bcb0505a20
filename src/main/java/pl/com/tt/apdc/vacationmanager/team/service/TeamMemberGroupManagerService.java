/*
 * Performs the write side of team group memberships through TeamMemberGroupDAO. Create and update
 * wrap the stored entity in a TeamMemberGroupModel that resolves its group through Jira's
 * GroupManager. Delete removes the row by id.
 */
package pl.com.tt.apdc.vacationmanager.team.service;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberGroupDAO;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberGroupModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberGroupBean;

@Named
public class TeamMemberGroupManagerService {

    private final TeamMemberGroupDAO teamMemberGroupDAO;

    private final GroupManager groupManager;

    @Inject
    public TeamMemberGroupManagerService(TeamMemberGroupDAO teamMemberGroupDAO, @ComponentImport GroupManager groupManager) {
        this.teamMemberGroupDAO = teamMemberGroupDAO;
        this.groupManager = groupManager;
    }

    public TeamMemberGroupModel create(TeamMemberGroupBean bean) {
        // The model is returned even when its group does not resolve and getGroup is null; only
        // TeamMemberGroupService.entitiesToModels filters such members out.
        return TeamMemberGroupModel.builder(teamMemberGroupDAO.create(bean), groupManager).build();
    }

    public TeamMemberGroupModel update(TeamMemberGroupBean bean) {
        return TeamMemberGroupModel.builder(teamMemberGroupDAO.update(bean), groupManager).build();
    }

    public boolean delete(TeamMemberGroupModel teamMemberGroupModel) {
        // Only the model's id is read, so a membership whose group no longer exists can still be
        // deleted.
        return teamMemberGroupDAO.delete(teamMemberGroupModel.getId());
    }
}
