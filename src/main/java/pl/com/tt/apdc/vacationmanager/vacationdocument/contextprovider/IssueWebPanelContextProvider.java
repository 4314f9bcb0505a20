/*
 * Builds the Velocity context for an issue web panel that shows a vacation request. getContextMap
 * takes the issue from the Jira helper's context. Only when the issue's reporter resolves to a
 * vacation-manager user does it add the reporter's schemes, the inclusive day count, a label of
 * non-working weekdays and holidays in the period, the teams the logged-in user may see, and two
 * visibility flags. Visibility rules combine the HR group, the issue's supervisor, team roles and
 * the global configuration. Period-based values are computed only for daily periods and are null
 * otherwise.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.contextprovider;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.JiraVelocityUtils;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamMemberUserService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIssueService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;

@Named
public class IssueWebPanelContextProvider extends AbstractJiraContextProvider {

    private final ConfigurationService configurationService;
    private final HolidayDataService holidayDataService;
    private final I18nHelper i18nHelper;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final TeamService teamService;
    private final UserManagementService userManagementService;
    private final VacationDocumentIssueService vacationDocumentIssueService;
    private final VacmanUserService vacmanUserService;
    private final TeamMemberUserService teamMemberUserService;

    @Inject
    public IssueWebPanelContextProvider(
                final ConfigurationService configurationService,
                final HolidayDataService holidayDataService,
                final @ComponentImport I18nHelper i18nHelper,
                final @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                final TeamService teamService,
                final UserManagementService userManagementService,
                final VacationDocumentIssueService vacationDocumentIssueService,
                final VacmanUserService vacmanUserService,
                final TeamMemberUserService teamMemberUserService) {
        this.configurationService = configurationService;
        this.holidayDataService = holidayDataService;
        this.i18nHelper = i18nHelper;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.teamService = teamService;
        this.userManagementService = userManagementService;
        this.vacationDocumentIssueService = vacationDocumentIssueService;
        this.vacmanUserService = vacmanUserService;
        this.teamMemberUserService = teamMemberUserService;
    }

    /**
     * Relies on the panel context carrying the issue under the issue key. When getReporter is
     * empty or getByUser returns null, Optional skips the block, and the template receives only
     * the default parameters and the issue.
     */
    @Override
    public Map getContextMap(final ApplicationUser applicationUser, final JiraHelper jiraHelper) {
        final Map<String, Object> velocityParams = JiraVelocityUtils.getDefaultVelocityParams(jiraAuthenticationContext);

        MutableIssue issue = (MutableIssue) jiraHelper.getContextParams().get("issue");

        velocityParams.put("issue", issue);
        vacationDocumentIssueService.getReporter(issue)
                .map(vacmanUserService::getByUser)
                .ifPresent(reporter -> {
                    velocityParams.put("holidayScheme", reporter.getHolidayScheme());
                    velocityParams.put("allDaysCount", countDaysInVacationPeriod(issue));
                    velocityParams.put("workweekScheme", reporter.getWorkweekScheme());
                    velocityParams.put("freeDaysLabel", getLabelForUserFreeDaysForRequestedVacationPeriod(reporter, issue));
                    velocityParams.put("userTeams", getTeamsVisibleToLoggedUser(issue));
                    velocityParams.put("showSchemes", shouldShowSchemes(issue));
                    velocityParams.put("showTeamCalendarLink", shouldShowTeamCalendarLink(issue));
                });
        return velocityParams;
    }

    /**
     * Team names stored on the issue are resolved to team models, and each model is kept only if
     * the logged-in user passes the visibility check.
     */
    private List<TeamModel> getTeamsVisibleToLoggedUser(MutableIssue issue) {
        return teamService.getTeamsByNames(vacationDocumentIssueService.getTeamsNames(issue)).stream()
                .filter(this::isLoggedUserAllowedToSeeTeam)
                .collect(Collectors.toList());
    }

    /**
     * Ordinary team members see a team only when it allows viewing statistics, while HR members
     * and users registered as the team's supervisor see it regardless; the checks short-circuit in
     * this order.
     */
    private boolean isLoggedUserAllowedToSeeTeam(TeamModel teamModel) {
        ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();

        return isUserAllowedToSeeTeam(loggedInUser, teamModel) ||
            userManagementService.isUserInGroup(loggedInUser, VmGroup.HR) ||
            teamMemberUserService.isMemberAlreadyExists(teamModel, TeamRole.SUPERVISOR, loggedInUser)
            ;
    }

    private boolean isUserAllowedToSeeTeam(ApplicationUser user, TeamModel teamModel) {
        return teamModel.getAllowUsersViewStatistics() &&
                teamMemberUserService.isMemberAlreadyExists(teamModel, TeamRole.USER, user);
    }

    /**
     * Counts calendar days including both ends, so a Monday to Friday period gives 5. Weekends and
     * holidays are not subtracted, and missing or non-daily periods give null.
     */
    private Long countDaysInVacationPeriod(MutableIssue issue) {
        Optional<SelectedPeriodModel> selectedPeriod = vacationDocumentIssueService.getSelectedPeriod(issue);
        if(selectedPeriod.isPresent() && selectedPeriod.get().getType() == PeriodType.DAILY) {
            return ChronoUnit.DAYS.between(selectedPeriod.get().getStartDate(), selectedPeriod.get().getEndDate()) + 1;
        }
        return null;
    }

    /**
     * Lists the non-working weekdays first, then appends one holiday description for each date
     * that matches a holiday, joining everything with commas. A two-week period with free weekends
     * yields 2x followed by the localized Saturday, then the same for Sunday. A holiday falling on
     * a free weekday appears in both parts. The result is null when nothing matches or the period
     * is not daily.
     */
    private String getLabelForUserFreeDaysForRequestedVacationPeriod(VacmanUserModel user, MutableIssue issue) {
        Optional<SelectedPeriodModel> selectedPeriod = vacationDocumentIssueService.getSelectedPeriod(issue);
        if(selectedPeriod.isPresent() && selectedPeriod.get().getType() == PeriodType.DAILY) {
            Map<DayOfWeek, Long> freeWorkweekDaysCount = countFreeWorkdays(user, selectedPeriod.get());
            List<String> freeDaysLabels = freeWorkweekDaysCount.entrySet().stream()
                .sorted(Comparator.comparingInt(dayOfWeekLongEntry -> dayOfWeekLongEntry.getKey().getValue()))
                .map(this::workdayCountToLabel)
                .collect(Collectors.toList());
            getUserHolidaysForPeriod(user, selectedPeriod.get()).map(HolidayDataModel::getDescription)
                .forEach(freeDaysLabels::add);
            if(freeDaysLabels.isEmpty()) {
                return null;
            }
            return String.join(", ", freeDaysLabels);
        }
        return null;
    }

    /**
     * Each date in the period contributes its weekday when the reporter's workweek scheme marks
     * that day non-working, and the grouping counts how often each weekday occurs.
     */
    private Map<DayOfWeek, Long> countFreeWorkdays(VacmanUserModel user, SelectedPeriodModel selectedPeriod) {
        WorkweekSchemeModel workweekScheme = user.getWorkweekScheme();
        return selectedPeriod.datesStream()
            .map(LocalDate::getDayOfWeek)
            .filter(day -> !workweekScheme.isWeekDayWorking(day))
            .collect(Collectors.groupingBy(day -> day, Collectors.counting()));
    }

    /**
     * A single occurrence shows the bare day name; larger counts get a prefix such as 3x.
     */
    private String workdayCountToLabel(Map.Entry<DayOfWeek, Long> entry) {
        String dayOfWeek = dayOfWeekToString(entry.getKey());

        if(entry.getValue() == 1) {
            return dayOfWeek;
        }
        return entry.getValue() + "x " + dayOfWeek;
    }

    /**
     * All seven constants have a case, so the default branch cannot be reached with a non-null
     * day.
     */
    private String dayOfWeekToString(DayOfWeek dayOfWeek) {
        switch (dayOfWeek) {
            case MONDAY:
                return i18nHelper.getText("vacationmanager.action.holiday.monday");
            case TUESDAY:
                return i18nHelper.getText("vacationmanager.action.holiday.tuesday");
            case WEDNESDAY:
                return i18nHelper.getText("vacationmanager.action.holiday.wednesday");
            case THURSDAY:
                return i18nHelper.getText("vacationmanager.action.holiday.thursday");
            case FRIDAY:
                return i18nHelper.getText("vacationmanager.action.holiday.friday");
            case SATURDAY:
                return i18nHelper.getText("vacationmanager.action.holiday.saturday");
            case SUNDAY:
                return i18nHelper.getText("vacationmanager.action.holiday.sunday");
            default:
                throw new RuntimeException("no such day of week: " + dayOfWeek);
        }
    }

    /**
     * Loads every holiday of the reporter's scheme once, then scans that list for each date in the
     * period. Each date yields at most one holiday, so a yearly holiday repeats for each year the
     * period covers.
     */
    private Stream<HolidayDataModel> getUserHolidaysForPeriod(VacmanUserModel user, SelectedPeriodModel selectedPeriod) {
        List<HolidayDataModel> holidays = holidayDataService.getAll(user.getHolidayScheme());
        return selectedPeriod.datesStream()
            .map(date -> findHolidayForDate(date, holidays))
            .filter(Optional::isPresent)
            .map(Optional::get);
    }

    /**
     * Yearly holidays match on month and day in any year, and the others match only on the exact
     * date. When several share a date, the first one in list order wins.
     */
    private Optional<HolidayDataModel> findHolidayForDate(LocalDate date, List<HolidayDataModel> holidays) {
        return holidays.stream()
            .filter(holiday -> {
                if(holiday.getYearly()) {
                    return date.getDayOfMonth() == holiday.getDate().getDayOfMonth() &&
                        date.getMonthValue() == holiday.getDate().getMonthValue();
                }
                return date.equals(holiday.getDate());
            })
            .findFirst();
    }

    /**
     * HR members always see the schemes; otherwise only the user set as the issue's supervisor
     * does, compared by user id.
     */
    private boolean shouldShowSchemes(MutableIssue issue) {
        if(userManagementService.isLoggedUserInGroup(VmGroup.HR)) {
            return true;
        }
        Long loggedUserId = jiraAuthenticationContext.getLoggedInUser().getId();
        Optional<ApplicationUser> supervisor = vacationDocumentIssueService.getSupervisor(issue);
        return supervisor.isPresent() && supervisor.get().getId().equals(loggedUserId);
    }

    /**
     * The closed-status check comes first, so a closed document hides the link even for HR. After
     * that, the global statistics flag, HR membership and finally being the issue's supervisor
     * each enable it.
     */
    private boolean shouldShowTeamCalendarLink(MutableIssue issue) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        String issueStatusId = issue.getStatus().getId();

        boolean issueIsRejectedOrCanceled = configuration.getDocumentStatusesClosedIds().stream()
                .anyMatch(issueStatusId::equals);

        if (issueIsRejectedOrCanceled) {
            return false;
        }
        if (configuration.getAllowUsersToViewStatistics()) {
            return true;
        }
        if (userManagementService.isLoggedUserInGroup(VmGroup.HR)) {
            return true;
        }
        Long loggedUserId = jiraAuthenticationContext.getLoggedInUser().getId();
        Optional<ApplicationUser> supervisor = vacationDocumentIssueService.getSupervisor(issue);
        return supervisor.isPresent() && supervisor.get().getId().equals(loggedUserId);
    }
}
