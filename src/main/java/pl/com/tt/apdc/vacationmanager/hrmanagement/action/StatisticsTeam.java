/*
 * Serves a team statistics page with JSON strings built by Gson: the teams the viewer may see, all
 * vacation types, every holiday scheme with its holidays, and the logged-in user. Each getter
 * converts models into bean objects before serialization, and HR members get all teams while
 * others get only teams they belong to as user or supervisor. Access is decided by the inherited
 * statistics permission check, and a Jira option tells the page whether weeks start on Monday.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

@Scanned
public class StatisticsTeam extends HrManagementActionSupport {
    private final ApplicationProperties applicationProperties;
    private final Gson gson;
    private final HolidayDataService holidayDataService;
    private final HolidaySchemeService holidaySchemeService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final TeamService teamService;
    private final UserManagementService userManagementService;
    private final VacationTypeFinder vacationTypeFinder;

    @Inject
    public StatisticsTeam(@ComponentImport final ApplicationProperties applicationProperties,
                          HolidayDataService holidayDataService,
                          @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
                          Gson gson, HolidaySchemeService holidaySchemeService, TeamService teamService,
                          UserManagementService userManagementService, VacationTypeFinder vacationTypeFinder) {
        this.applicationProperties = applicationProperties;
        this.holidayDataService = holidayDataService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.gson = gson;
        this.holidaySchemeService = holidaySchemeService;
        this.teamService = teamService;
        this.userManagementService = userManagementService;
        this.vacationTypeFinder = vacationTypeFinder;
    }

    /**
     * Same ISO 8601 date picker option as in the Statistics action, read from Jira application
     * properties.
     */
    public boolean isMondayFirstDay() {
        return applicationProperties.getOption("jira.date.time.picker.use.iso8061");
    }

    public String getTeamsJsonHTML() {
        ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();
        Collection<TeamModel> teams;
        // HR sees every team; other users get the teams where they have the user role, with the
        // teams they supervise appended to that same returned collection, which therefore must
        // accept additions.
        if (userManagementService.isUserInGroup(loggedInUser, VmGroup.HR)) {
            teams = teamService.getAll();
        } else {
            teams = teamService.getAllTeamsUserIsMemberOf(loggedInUser, TeamRole.USER);
            teams.addAll(teamService.getAllTeamsUserIsMemberOf(loggedInUser, TeamRole.SUPERVISOR));
        }

        // A team held under both roles appears twice in the collection; distinct removes such
        // repeats only as far as TeamBean equality treats the two beans as equal.
        List<TeamBean> teamBeans = teams.stream()
                .map(TeamBean::new)
                .distinct()
                .collect(Collectors.toList());

        return gson.toJson(teamBeans);
    }

    public String getVacationTypesJsonHTML() {
        // Every vacation type is listed, with no filtering by the viewer.
        List<VacationTypeBean> vacationTypeBeans = vacationTypeFinder.getAll().stream()
                .map(VacationTypeBean::new)
                .collect(Collectors.toList());
        return gson.toJson(vacationTypeBeans);
    }

    public String getHolidaySchemesJsonHTML() {
        List<HolidaySchemeBean> holidaySchemeBeans = new ArrayList<>();
        List<HolidaySchemeModel> holidaySchemes = holidaySchemeService.getAll();
        // Holidays are loaded with one service call per scheme, and each bean pairs a scheme with
        // its own holiday list.
        for (HolidaySchemeModel holidayScheme : holidaySchemes) {
            List<HolidayDataModel> holidays = holidayDataService.getAll(holidayScheme);
            holidaySchemeBeans.add(new HolidaySchemeBean(holidayScheme, holidays));
        }

        return gson.toJson(holidaySchemeBeans);
    }

    public String getLoggedInUserJsonHTML() {
        // Wraps the current user in a UserBean so the page receives that user as JSON.
        return gson.toJson(new UserBean(jiraAuthenticationContext.getLoggedInUser()));
    }

    @Override
    public boolean hasPermissionsToView() {
        // Delegates to the inherited statistics check instead of testing groups directly as the
        // Statistics action does.
        return canLoggedUserViewStatistics();
    }
}
