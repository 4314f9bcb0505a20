/*
 * An HR-only page that supplies the data for assigning holiday and workweek schemes to users. It
 * lists everyone holding the USER team role as vacation-manager user models, all holiday schemes
 * and all workweek schemes. For each listed user it can also give the teams where that user has
 * the USER role. It keeps no request state; each getter queries its service every time the view
 * calls it.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Scanned
public class ManageUserSchemes extends HrManagementActionSupport {

    private final VacmanUserService vacmanUserService;
    private final HolidaySchemeService holidaySchemeService;
    private final WorkweekSchemeService workweekSchemeService;
    private final TeamService teamService;

    @Inject
    public ManageUserSchemes(VacmanUserService vacmanUserService,
                             HolidaySchemeService holidaySchemeService,
                             WorkweekSchemeService workweekSchemeService,
                             TeamService teamService) {
        this.vacmanUserService = vacmanUserService;
        this.holidaySchemeService = holidaySchemeService;
        this.workweekSchemeService = workweekSchemeService;
        this.teamService = teamService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR);
    }

    /**
     * Each user with the USER role is mapped one to one through getByUser, so the result has the
     * same order and size as getAllUsersWithRole returns.
     */
    public List<VacmanUserModel> getVacmanUsers() {
        return teamService.getAllUsersWithRole(TeamRole.USER)
                .stream()
                .map(user -> vacmanUserService.getByUser(user))
                .collect(Collectors.toList());
    }

    public Collection<HolidaySchemeModel> getHolidaySchemes() {
        return holidaySchemeService.getAll();
    }

    public Collection<WorkweekSchemeModel> getWorkweekSchemes() {
        return workweekSchemeService.getAll();
    }

    /**
     * Called by the view once per listed user; it unwraps the platform user and asks only for
     * teams where that user has the USER role.
     */
    public Collection<TeamModel> getTeamsForVacmanUser(VacmanUserModel user) {
        return teamService.getAllTeamsUserIsMemberOf(user.getUser(), TeamRole.USER);
    }

}
