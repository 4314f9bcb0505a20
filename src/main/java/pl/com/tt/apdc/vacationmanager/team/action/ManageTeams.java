/*
 * Backs an HR-only page that lists teams and handles two form actions, "add" and "delete", chosen
 * by the inherited action parameter. Request parameters fill the form fields through the setters.
 * validate checks them according to the action and records messages under the single "error" key.
 * doExecute then makes the change through TeamManagerService. Adding redirects to the new team's
 * edit page; deleting, or any other or missing action, falls through to the inherited rendering,
 * which reads getAllTeams and getUserCount.
 */
package pl.com.tt.apdc.vacationmanager.team.action;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.service.TeamManagerService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;

import webwork.action.ResultException;

@Scanned
public class ManageTeams extends ActionSupport {

    /**
     * Both switch statements compare these by string equality with getAction(), so the request
     * value must match exactly, including case.
     */
    public final static String ACTION_ADD = "add";
    public final static String ACTION_DELETE = "delete";

    private final I18nHelper i18nHelper;
    private final TeamService teamService;
    private final TeamManagerService teamManagerService;

    /**
     * Form fields bound from request parameters; each stays null when its parameter is absent.
     */
    private Integer teamId;
    private String name;
    private String description;
    private Boolean allowUsersViewStatistics;

    @Inject
    public ManageTeams(@ComponentImport I18nHelper i18nHelper, TeamService teamService, TeamManagerService teamManagerService) {
        this.i18nHelper = i18nHelper;
        this.teamService = teamService;
        this.teamManagerService = teamManagerService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR);
    }

    @Override
    public String doExecute() throws Exception {

        if (getAction() != null) {
            switch (getAction()) {
                case ACTION_ADD:
                    // The redirect needs the id the service assigns, so it uses the model returned
                    // by create rather than the submitted fields.
                    TeamModel newTeamModel = addTeam();
                    return getRedirect("VacationManager.EditTeam.jspa?teamId=" + newTeamModel.getId());
                case ACTION_DELETE:
                    deleteTeam();
                    break;
            }
        }

        // Reached after a delete or for an unrecognized action, so the list page is rendered in
        // both cases.
        return super.doExecute();
    }

    private TeamModel addTeam() {
        TeamBean newTeamBean = new TeamBean();
        newTeamBean.setName(name);
        newTeamBean.setDescription(description);
        newTeamBean.setAllowUsersViewStatistics(allowUsersViewStatistics);
        return teamManagerService.create(newTeamBean);
    }

    /**
     * Calls get() on the lookup without a check, so it depends on validateDeleteTeam having found
     * the team; an absent id makes get() throw NoSuchElementException.
     */
    private void deleteTeam() {
        teamManagerService.delete(teamService.getById(teamId).get());
    }

    @Override
    protected void validate() throws ResultException {
        if (getAction() != null) {
            switch (getAction()) {
                case ACTION_ADD:
                    validateAddTeam();
                    break;
                case ACTION_DELETE:
                    validateDeleteTeam();
                    break;
            }
        }

        super.validate();
    }

    /**
     * Every failing check puts its message under the same "error" key, so when several fail only
     * the last is kept, and the statistics check wins.
     */
    private void validateAddTeam() {
        if (name.isEmpty()) {
            getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.teams.add.new.error.name.empty"));
        } else if (teamService.isAlreadyExistsWithName(name)) {
            getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.teams.add.new.error.name.already.exists", name));
        }

        // While HR may not change statistics visibility, the submitted flag must equal the global
        // default: with the default true and false submitted, the add is rejected.
        if (!configurationService.getConfiguration().getAllowHrChangeStatisticsVisible()
                && !configurationService.getConfiguration().getAllowUsersToViewStatistics().equals(allowUsersViewStatistics)) {
            getErrors().put("error", i18nHelper.getText("vacationmanager.dialog.allow.hr.change.team.statistics.view.warning"));
        }
    }

    private void validateDeleteTeam() {
        if (!teamService.getById(teamId).isPresent()) {
            getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.teams.delete.error.no.scheme", teamId));
        }
    }

    public List<TeamModel> getAllTeams() {
        return teamService.getAll();
    }

    /**
     * role must be the exact name of a TeamRole constant, because valueOf throws
     * IllegalArgumentException otherwise; the result is the size of the user list the service
     * returns for that role.
     */
    public Integer getUserCount(TeamModel team, String role) {
        return teamService.getApplicationUsersForTeam(team, TeamRole.valueOf(role)).size();
    }

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getAllowUsersViewStatistics() {
        return allowUsersViewStatistics;
    }

    public void setAllowUsersViewStatistics(Boolean allowUsersViewStatistics) {
        this.allowUsersViewStatistics = allowUsersViewStatistics;
    }

}
