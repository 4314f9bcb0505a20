/*
 * Performs the write side of team user memberships through TeamMemberUserDAO. Create and update
 * wrap the stored entity in a TeamMemberUserModel that resolves its user through Jira's
 * UserManager. Delete removes the row by the model's id.
 */
package pl.com.tt.apdc.vacationmanager.team.service;

import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberUserDAO;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberUserModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberUserBean;

@Named
public class TeamMemberUserManagerService {

    private final TeamMemberUserDAO teamMemberUserDAO;

    private final UserManager userManager;

    @Inject
    public TeamMemberUserManagerService(TeamMemberUserDAO teamMemberUserDAO, @ComponentImport UserManager userManager) {
        this.teamMemberUserDAO = teamMemberUserDAO;
        this.userManager = userManager;
    }

    public TeamMemberUserModel create(TeamMemberUserBean bean) {
        // The model is returned even when getUser is null because the user does not resolve; only
        // TeamMemberUserService.entitiesToModels filters such members out.
        return TeamMemberUserModel.builder(teamMemberUserDAO.create(bean), userManager).build();
    }

    public TeamMemberUserModel update(TeamMemberUserBean bean) {
        return TeamMemberUserModel.builder(teamMemberUserDAO.update(bean), userManager).build();
    }

    public boolean delete(TeamMemberUserModel teamMemberUserModel) {
        // Only the id is read from the model, so a membership whose user no longer exists can
        // still be removed.
        return teamMemberUserDAO.delete(teamMemberUserModel.getId());
    }
}
