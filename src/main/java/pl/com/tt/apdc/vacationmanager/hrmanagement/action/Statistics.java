/*
 * Backs a statistics view open only to HR and supervisor group members, supplying the configured
 * project's issue types, all vacation types, the users the viewer may see and, per vacation type,
 * a list of periods. For a type, the date range spanned by its stored instances is found first,
 * then walked period by period with the type's period definition.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;

@Scanned
public class Statistics extends HrManagementActionSupport {
    private final ApplicationProperties applicationProperties;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final VacationTypeFinder vacationKindFinder;
    private final VacationManagementService vacationManagementService;
    protected final TeamService teamService;

    @Inject
    public Statistics(@ComponentImport final ApplicationProperties applicationProperties,
                      @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
                      final VacationTypeFinder vacationKindFinder,
                      final VacationManagementService vacationManagementService, TeamService teamService) {

        this.applicationProperties = applicationProperties;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.vacationKindFinder = vacationKindFinder;
        this.vacationManagementService = vacationManagementService;
        this.teamService = teamService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR) || isLoggedUserInGroup(VmGroup.SUPERVISORS);
    }

    public Collection<IssueType> getIssueTypes() {
        return getProjectManager().getProjectByCurrentKey(configurationService.getConfiguration().getProjectKey()).getIssueTypes();
    }

    public PeriodDates getMinMaxDatesForVacationKind(VacationTypeModel vacationKind) {
        // Fetches all instances of the type between two fixed bounds far apart, then reduces them
        // to the earliest and latest instance dates.
        return vacationManagementService.getUserVacationInstanceService()
                .getMinMaxDatesOfInstances(
                        vacationManagementService.getUserVacationInstanceService().getInstances(
                                vacationKind,
                                LocalDate.of(1970, 1, 1),
                                LocalDate.of(2100, 1, 1)));
    }

    public List<PeriodDates> getValidPeriodsForVacationKind(VacationTypeModel vacationKind) {
        List<PeriodDates> periods = new ArrayList<>();
        PeriodDates minMaxDates = getMinMaxDatesForVacationKind(vacationKind);

        // The first period is the one containing the earliest instance date and is always added,
        // even if it already ends after the latest date.
        LocalDate currDate = minMaxDates.getStartDate();
        PeriodDates currPeriod = vacationKind.getPeriodDefinition().getPeriodDates(currDate);

        // Each pass steps to the day after the current period's end to get the next period; the
        // loop continues only while that next period ends on or before the latest instance date,
        // so a trailing period reaching past it is left out. Example with monthly periods and
        // instances from mid-January to the last day of March: January, February and March are
        // added, and April ends later, which stops the loop.
        do {
            periods.add(currPeriod);
            currDate = currPeriod.getEndDate().plusDays(1);
            currPeriod = vacationKind.getPeriodDefinition().getPeriodDates(currDate);
        } while (currPeriod.getEndDate().isBefore(minMaxDates.getEndDate())
                || currPeriod.getEndDate().isEqual(minMaxDates.getEndDate()));

        return periods;
    }

    /**
     * The year is printed as is while month and day are padded to two digits, so year 2021, month
     * 3, day 5 gives 2021-03-05.
     */
    public String formatDate(LocalDate date) {
        return date.getYear() + "-" + String.format("%02d", date.getMonthValue()) + "-"
                + String.format("%02d", (date.getDayOfMonth()));
    }

    public List<VacationTypeModel> getVacationKinds() {
        return vacationKindFinder.getAll();
    }

    public Collection<ApplicationUser> getUsers() {
        ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();
        // HR members see every user holding the team user role; anyone else sees only the users
        // they supervise.
        if (userManagementService.isUserInGroup(loggedInUser, VmGroup.HR)) {
            return teamService.getAllUsersWithRole(TeamRole.USER);
        }
        return teamService.getAllUsersSupervisedBy(loggedInUser);
    }

    public boolean isMondayFirstDay() {
        // Reads Jira's boolean option for the date picker's ISO 8601 setting, under which weeks
        // start on Monday.
        return applicationProperties.getOption("jira.date.time.picker.use.iso8061");
    }
}
