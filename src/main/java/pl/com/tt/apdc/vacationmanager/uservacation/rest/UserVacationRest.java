/*
 * Serves a JAX-RS resource under /user-vacation with three endpoints, each behind the
 * LicenseRestValidation filter. The POST vacation-info endpoint validates the request and resolves
 * the reporter. It then parses the picker dates into an optional selection and derives an
 * accounting period for the vacation type. The response is filled from the balance service, the
 * day validation and the duration calculation. The is-on-vacation endpoint looks up the first
 * ongoing or upcoming vacation document of one user, and the upcoming-vacations endpoint narrows
 * approved documents ending today or later to reporters in teams the logged-in user may view.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.DateFieldFormat;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.usermanagement.rest.validator.UserManagmentRestValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.HasVacationResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UpcomingVacationsBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationInfoRequestBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationInfoResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationKindInfo;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.validator.UpcomingVacationsRestValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.validator.VacationInfoRequestValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserPickerWarningService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInfoService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.validation.UserVacationDaysValidation;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;

@Path("/user-vacation")
@Named
public class UserVacationRest {

    /**
     * Name of the query parameter bound to the team id list in upcomingVacations; repeating it, as
     * teamsIds=1&teamsIds=2, yields a list of two ids.
     */
    public static final String QUERY_PARAM_TEAMS_IDS = "teamsIds";

    /**
     * Parses the date strings sent from the client's date pickers; it is used only through
     * parseDate.
     */
    private final DateFieldFormat dateFieldFormat;
    /**
     * Resolves the vacation type id of a vacation-info request; a null result ends getVacationInfo
     * with a 400 response.
     */
    private final VacationTypeFinder vacationKindFinder;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final IssueManager issueManager;
    private final I18nHelper i18nHelper;
    private final UserManager userManager;
    private final UserManagementService userManagementService;
    private final VacationDocumentSearchService vacationDocumentSearchService;
    private final VacationInfoRequestValidator vacationInfoRequestValidator;
    private final UserVacationInfoService userVacationInfoService;
    private final UserVacationService userVacationService;
    private final UserVacationDaysValidation userVacationDaysValidation;
    private final TeamService teamService;
    private final UpcomingVacationsRestValidator upcomingVacationsRestValidator;
    private final UserPickerWarningService userPickerWarningService;
    private final UserManagmentRestValidator userManagmentRestValidator;

    /**
     * Every collaborator is injected once and kept in a final field; parameters marked
     * ComponentImport are services taken from the host Jira application rather than beans of this
     * plugin.
     */
    @Inject
    public UserVacationRest(@ComponentImport final DateFieldFormat dateFieldFormat,
                            final VacationTypeFinder vacationKindFinder,
                            @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
                            @ComponentImport final IssueManager issueManager,
                            @ComponentImport final I18nHelper i18nHelper,
                            @ComponentImport final UserManager userManager,
                            final UserManagementService userManagementService,
                            final VacationDocumentSearchService vacationDocumentSearchService,
                            final VacationInfoRequestValidator vacationInfoRequestValidator,
                            final UserVacationInfoService userVacationInfoService,
                            final UserVacationService userVacationService,
                            final UserVacationDaysValidation userVacationDaysValidation,
                            final TeamService teamService,
                            final UserPickerWarningService userPickerWarningService,
                            final UpcomingVacationsRestValidator upcomingVacationsRestValidator,
                            final UserManagmentRestValidator userManagmentRestValidator) {
        this.dateFieldFormat = dateFieldFormat;
        this.vacationKindFinder = vacationKindFinder;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueManager = issueManager;
        this.i18nHelper = i18nHelper;
        this.userManager = userManager;
        this.userManagementService = userManagementService;
        this.vacationDocumentSearchService = vacationDocumentSearchService;
        this.vacationInfoRequestValidator = vacationInfoRequestValidator;
        this.userVacationInfoService = userVacationInfoService;
        this.userVacationService = userVacationService;
        this.userVacationDaysValidation = userVacationDaysValidation;
        this.teamService = teamService;
        this.upcomingVacationsRestValidator = upcomingVacationsRestValidator;
        this.userPickerWarningService = userPickerWarningService;
        this.userManagmentRestValidator = userManagmentRestValidator;
    }

    /**
     * Rejected requests are reported in a fixed order: validator errors and an unknown reporter
     * come back as a 200 response carrying an ErrorContainerBean, while an unknown vacation type
     * gives 400 with no body. Only after these checks are the period, balances and, when both
     * dates exist, the validation and duration computed.
     */
    @POST
    @Path("/vacation-info")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters(LicenseRestValidation.class)
    public Response getVacationInfo(final VacationInfoRequestBean vacationInfoRequest) {
        // Requests the validator rejects return here, before the reporter, dates or vacation type
        // are looked up.
        ErrorContainerBean errors = vacationInfoRequestValidator.getErrors(vacationInfoRequest);
        if (errors.containsErrors()) {
            return Response.ok(errors).build();
        }
        VacationInfoResponseBean vacationInfoResponse = new VacationInfoResponseBean();
        // The result can be null, for example when an HR user names a login that does not exist;
        // error type 3 then echoes that name back in the message.
        ApplicationUser user = getReporter(vacationInfoRequest);

        if (user == null) {
            return errorResponse(3,
                    i18nHelper.getText("vacationmanager.vacation.validator.invalid.reporter", vacationInfoRequest.getReporter()));
        }
        vacationInfoResponse.setReporter(user.getDisplayName());

        // Dates stay optional: a request without a start date still gets balance information over
        // a default period, but skips validation and duration.
        Optional<LocalDateTime> selectedStartDate = vacationInfoRequest.getSelectedStartDate().map(this::parseDate);
        // For hourly and half-daily requests the end date is derived from the start day, so a
        // start date alone is enough to make both Optionals present.
        Optional<LocalDate> selectedEndDate = getSelectedEndDate(vacationInfoRequest, selectedStartDate);

        VacationTypeModel vacationKind = vacationKindFinder.getById(vacationInfoRequest.getVacationTypeId());
        if(vacationKind == null){
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        // This is the accounting period for balances, not the user's selection; Timestamp.toString
        // renders each bound as a JDBC-style yyyy-mm-dd hh:mm:ss.f string.
        SelectedPeriodDailyModel vacationKindPeriod = getVacationKindPeriod(selectedStartDate, selectedEndDate, vacationKind);
        vacationInfoResponse.setPeriodStart(Timestamp.valueOf(vacationKindPeriod.getStartDateTime()).toString());
        vacationInfoResponse.setPeriodEnd(Timestamp.valueOf(vacationKindPeriod.getEndDateTime()).toString());

        // The issue stays null for a new request and is passed as null to the day validation
        // below.
        Issue issue = null;
        final UserVacationKindInfo vacationKindInfo;
        // When an existing issue is given, the days already reserved by that issue are excluded,
        // so its own reservation is not counted against the balance it is being checked against.
        if (vacationInfoRequest.getIssueId() != null) {
            issue = issueManager.getIssueObject(vacationInfoRequest.getIssueId());
            vacationKindInfo = userVacationInfoService.getVacationKindInfoWithExcludedReservedDaysFromIssue(user, vacationKind, vacationKindPeriod, issue.getId());
        } else {
            vacationKindInfo = userVacationInfoService.getVacationKindInfo(user, vacationKind, vacationKindPeriod);
        }

        vacationInfoResponse.populateFrom(vacationKindInfo);

        // Empty unless both dates are present, in which case only the balance part of the response
        // is filled.
        Optional<SelectedPeriodModel> selectedPeriod = getSelectedPeriod(vacationInfoRequest, selectedStartDate, selectedEndDate);
        if (selectedPeriod.isPresent()) {
            vacationInfoResponse.setValidation(userVacationDaysValidation.validateVacationPeriod(user, vacationKind, issue, selectedPeriod.get()));
            
            UserVacationRequest userVacationRequest = UserVacationRequest.builder()
                    .user(user).selectedPeriod(selectedPeriod.get()).vacationKind(vacationKind).build();
            
            // The duration calculation may return empty, leaving validation and balance only.
            // Remaining minutes add the duration's minute balance to the available minutes, e.g.
            // 960 available and a minute balance of -480 give 480.
            userVacationService.calculateVacationDuration(userVacationRequest).ifPresent(vacationDuration -> {
                vacationInfoResponse.setUsedByThisIssueDays(vacationDuration.getDays().doubleValue());
                vacationInfoResponse.setSelectedDays(vacationDuration.getDaysCost().doubleValue());
                vacationInfoResponse.setSelectedMinutes(vacationDuration.getMinutes());
                vacationInfoResponse.setRemainingMinutes(vacationKindInfo.getAvailableMinutes() + vacationDuration.getMinutesBalance());
            });
        }
        return Response.ok(vacationInfoResponse).build();
    }

    // TODO: move to service
    private ApplicationUser getReporter(final VacationInfoRequestBean vacationInfoRequest) {
        if (userManagementService.isLoggedUserInGroup(VmGroup.HR) && StringUtils.isNotEmpty(vacationInfoRequest.getReporter())) {
            return userManager.getUserByName(vacationInfoRequest.getReporter());
        }
        return jiraAuthenticationContext.getLoggedInUser();
    }

    /**
     * Wraps a single typed error into an ErrorContainerBean with status 200, the same shape
     * getVacationInfo returns for validator errors.
     */
    private Response errorResponse(final int errorType, final String message) {
        ErrorContainerBean errors = ErrorContainerBean.ofError(errorType, message);
        return Response.ok(errors).build();
    }

    /**
     * HOURLY and HALF_DAILY cover one day, so the end date is the start date's day and any end
     * date sent is ignored. Other period types parse the sent end date and yield empty when it is
     * absent.
     */
    private Optional<LocalDate> getSelectedEndDate(final VacationInfoRequestBean vacationInfoRequest, final Optional<LocalDateTime> selectedStartDate) {
        if (vacationInfoRequest.getPeriodType() == PeriodType.HOURLY || vacationInfoRequest.getPeriodType() == PeriodType.HALF_DAILY) {
            return selectedStartDate.map(LocalDateTime::toLocalDate);
        } else {
            return vacationInfoRequest.getSelectedEndDate().map(this::parseDate).map(LocalDateTime::toLocalDate);
        }
    }

    /**
     * Builds the concrete period model from the period type: half-daily uses the start day and
     * requested half, daily the whole date range, hourly the start date-time with the requested
     * minutes. Any other period type throws IllegalArgumentException, which getVacationInfo does
     * not catch.
     */
    private Optional<SelectedPeriodModel> getSelectedPeriod(final VacationInfoRequestBean vacationInfoRequest, final Optional<LocalDateTime> selectedStartDate,
                                                            final Optional<LocalDate> selectedEndDate) {
        if (selectedStartDate.isPresent() && selectedEndDate.isPresent()) {
            switch (vacationInfoRequest.getPeriodType()) {
                case HALF_DAILY:
                    return Optional.of(new SelectedPeriodHalfDailyModel(selectedStartDate.get().toLocalDate(), vacationInfoRequest.getRequestedHalfDay()));
                case DAILY:
                    return Optional.of(new SelectedPeriodDailyModel(selectedStartDate.get().toLocalDate(), selectedEndDate.get()));
                case HOURLY:
                    return Optional.of(new SelectedPeriodHourlyModel(selectedStartDate.get(), vacationInfoRequest.getRequestedMinutes()));
                default:
                    throw new IllegalArgumentException("unsupported period type: " + vacationInfoRequest.getPeriodType());
            }
        }
        return Optional.empty();
    }

    private SelectedPeriodDailyModel getVacationKindPeriod(Optional<LocalDateTime> selectedStartDate,
                                                           Optional<LocalDate> selectedEndDate,
                                                           final VacationTypeModel vacationKind) {
        LocalDate periodStart;
        LocalDate periodEnd;
        // With both dates the selection is the base period; otherwise it starts today and ends
        // today, or far in the future for ONE_TIME types.
        if (selectedStartDate.isPresent() && selectedEndDate.isPresent()) {
            periodStart = selectedStartDate.map(LocalDateTime::toLocalDate).get();
            periodEnd = selectedEndDate.get();
        } else {
            periodStart = LocalDate.now();
            if (vacationKind.getKindType() == VacationKindType.ONE_TIME) {
                periodEnd = LocalDate.of(3000, 1, 1);
            } else {
                periodEnd = LocalDate.now();
            }
        }
        // RECURRING types map start and end through their period definition, so balances follow
        // that definition's boundaries rather than the raw days; other kind types keep the dates
        // chosen above.
        if (vacationKind.getKindType() == VacationKindType.RECURRING) {
            periodStart = vacationKind.getPeriodDefinition().getPeriodStartDate(periodStart);
            periodEnd = vacationKind.getPeriodDefinition().getPeriodEndDate(periodEnd);
        }
        return new SelectedPeriodDailyModel(periodStart, periodEnd);
    }

    /**
     * Strings must be in the date-picker format known to DateFieldFormat; parsing failures are not
     * caught here and propagate to the caller.
     */
    private LocalDateTime parseDate(final String selectedDate) {
        return DateConverter.toLocalDateTime(dateFieldFormat.parseDatePicker(selectedDate));
    }

    @GET
    @Path("/is-on-vacation/user/{userName}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters(LicenseRestValidation.class)
    public Response isOnVacation(@PathParam("userName") final String userName) {
        // The validator's return value, if any, is not used, so any rejection of an unknown name
        // has to come from the validator itself.
        userManagmentRestValidator.validateUserExistByUserNameParam(userName);
        ApplicationUser user = userManager.getUserByName(userName);
        HasVacationResponseBean hasVacationResponseBean = new HasVacationResponseBean();
        // hasVacation and the warning message are set only when a document is found; otherwise the
        // bean is returned with its default values.
        vacationDocumentSearchService.findFirstWithUndergoingOrUpcomingVacationByUser(user)
                .ifPresent(document -> {
                    hasVacationResponseBean.setHasVacation(true);
                    String warningMessage = userPickerWarningService.createMessage(document);
                    hasVacationResponseBean.setMessage(warningMessage);
                });
        return Response.ok(hasVacationResponseBean).build();
    }

    @GET
    @Path("/upcoming-vacations")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters(LicenseRestValidation.class)
    public Response upcomingVacations(@QueryParam(QUERY_PARAM_TEAMS_IDS) final List<Integer> teamsIds) {
        if (CollectionUtils.isEmpty(teamsIds)) {
            return upcomingVacationsForAllUserTeams();
        } else {
            return upcomingVacationsForSelectedUserTeams(teamsIds);
        }
    }

    /**
     * Ids here come from the user's accessible teams, so this path produces no existence or
     * permission errors and returns results only.
     */
    private Response upcomingVacationsForAllUserTeams() {
        List<Integer> teamsIds = teamService.getAllTeamsUserHasAccessTo(jiraAuthenticationContext.getLoggedInUser())
                .stream()
                .map(TeamModel::getId)
                .collect(Collectors.toList());
        List<VacationDocumentBean> vacationDocumentBeans = getAllUpcomingVacations(teamsIds);
        return Response.ok(new UpcomingVacationsBean(vacationDocumentBeans)).build();
    }

    /**
     * Errors for unknown teams and teams without permission are collected and returned next to the
     * results instead of failing the request. Only requested ids among the user's accessible teams
     * are processed, e.g. requesting [1, 7] with only team 1 accessible processes [1] and reports
     * team 7.
     */
    private Response upcomingVacationsForSelectedUserTeams(final List<Integer> teamsIds) {
        List<ErrorInfoBean> errors = upcomingVacationsRestValidator.getTeamExistErrors(teamsIds);
        errors.addAll(upcomingVacationsRestValidator.getTeamPermissionErrors(teamsIds));
        List<Integer> teamsToProcess = filterTeamsWithoutPermissions(teamsIds);
        List<VacationDocumentBean> vacationDocumentBeans = getAllUpcomingVacations(teamsToProcess);
        return Response.ok(new UpcomingVacationsBean(vacationDocumentBeans, errors)).build();
    }

    /**
     * Intersects the accessible teams with the requested ids, keeping the order of the
     * accessible-team list; requested ids that are not accessible, including unknown ones, are
     * dropped.
     */
    private List<Integer> filterTeamsWithoutPermissions(final List<Integer> teamsIds) {
        return teamService.getAllTeamsUserHasAccessTo(jiraAuthenticationContext.getLoggedInUser())
                .stream()
                .map(TeamModel::getId)
                .filter(teamsIds::contains)
                .collect(Collectors.toList());
    }

    /**
     * Loads every approved document ending today or later and keeps those whose reporter is in the
     * viewable-user list, matched by List.contains and so by ApplicationUser equality.
     */
    private List<VacationDocumentBean> getAllUpcomingVacations(final List<Integer> teamsIds) {
        ApplicationUser loggedUser = jiraAuthenticationContext.getLoggedInUser();
        List<ApplicationUser> usersLoggedUserCanViewUpcomingVacations = getUsersWhichYouHavePermissionToViewUpcomingVacations(loggedUser, teamsIds);
        return vacationDocumentSearchService.getApprovedWithEndDateEqualsOrGreaterThan(LocalDate.now())
                .stream()
                .filter(document -> usersLoggedUserCanViewUpcomingVacations.contains(document.getReporter()))
                .map(VacationDocumentBean::new)
                .collect(Collectors.toList());
    }

    /**
     * When the validator reports any statistics-permission error, the list is empty and no
     * upcoming vacations are shown at all. Otherwise distinct removes repeats, so a user returned
     * for more than one team appears once.
     */
    private List<ApplicationUser> getUsersWhichYouHavePermissionToViewUpcomingVacations(final ApplicationUser user, final List<Integer> teamsIds) {
        boolean canViewStatistics = upcomingVacationsRestValidator.getCanViewTeamStatisticsErrors().isEmpty();
        if (!canViewStatistics) {
            return new ArrayList<>();
        } else {
            return getUsersThatUserCanViewStatisticsFromTeamIds(teamsIds)
                    .stream()
                    .distinct()
                    .collect(Collectors.toList());
        }
    }

    /**
     * Resolves each id to its team, keeps the teams whose statistics the user may view, and
     * returns the members of those teams.
     */
    private List<ApplicationUser> getUsersThatUserCanViewStatisticsFromTeamIds(final List<Integer> teamIds) {
        List<TeamModel> teams = teamIds.stream().map(teamService::getById).map(Optional::get).collect(Collectors.toList());
        List<Integer> teamIdsWithViewPermissionFromList = getTeamIdsWithViewPermissionFromList(teams);
        return teamService.getUsersInTeams(teamIdsWithViewPermissionFromList);
    }

    /**
     * HR and ADMIN group members see all given teams; others only teams with
     * allowUsersViewStatistics set. With team A flagged and team B not, a regular user gets [A]
     * and an HR user [A, B].
     */
    private List<Integer> getTeamIdsWithViewPermissionFromList(final List<TeamModel> teams) {
        if(userManagementService.isLoggedUserInGroup(VmGroup.HR) || userManagementService.isLoggedUserInGroup(VmGroup.ADMIN)) {
            return teams.stream().map(TeamModel::getId).collect(Collectors.toList());
        } else {
            return teams.stream().filter(TeamModel::getAllowUsersViewStatistics).map(TeamModel::getId).collect(Collectors.toList());
        }
    }
}
