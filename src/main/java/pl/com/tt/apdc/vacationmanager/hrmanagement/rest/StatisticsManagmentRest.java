/*
 * Serves vacation statistics over REST under /statistics through four GET endpoints, all passing
 * the license filter. The two per-user endpoints resolve a Jira user, check the date range, then
 * combine that user's free days with instance beans from VacationManagementService. The two
 * vacation-type endpoints first fetch a page of UserVacationTime rows from
 * UserVacationTimeService, shaped by the QueryParameters built from pagination, sorting and filter
 * parameters. They then enrich each row with definition flags, or with instances and teams, and
 * attach pagination built from that same chunk. The class keeps no mutable state; the logged-in
 * user from JiraAuthenticationContext decides which users a caller may see.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.FilterModel;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.PaginationModel;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.SortingModel;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.QueryParameters;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.ResultsChunk;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.PaginationBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.UnauthorizedRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.DateRestValidator;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHr;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHrOrUserOrSupervisor;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserInstancesBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserStatisticsBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserVacationTimeDataBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationTypeDataBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationTypeStatisticsBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.rest.validator.VacationTypeRestValidator;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.usermanagement.rest.validator.UserManagmentRestValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstancesResultModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationTime;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;

/**
 * Class presenting statistics REST endpoint services
 */
@Path("/statistics")
public class StatisticsManagmentRest {

    /**
     * Every collaborator is final and set once by the constructor, so a resource instance shares
     * only these stateless service references between requests.
     */
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final VacationManagementService vacationManagementService;
    private final WorkdaysService workdaysService;
    private final TeamService teamService;
    private final VacationTypeFinder vacationTypeFinder;
    private final DateRestValidator dateRestValidator;
    private final VacationDocumentService vacationDocumentService;
    private final VacationTypeRestValidator vacationTypeRestValidator;
    private final UserManager userManager;
    private final UserManagmentRestValidator userManagmentRestValidator;
    private final UserManagementService userManagementService;
    private final UserVacationInstanceService userVacationInstanceService;
    private final TimeService timeService;
    private final UserVacationTimeService userVacationTimeService;
    private final UserVacationDefinitionService userVacationDefinitionService;

    @Inject
    public StatisticsManagmentRest(@ComponentImport JiraAuthenticationContext jiraAuthenticationContext, VacationManagementService vacationManagementService, WorkdaysService workdaysService, TeamService teamService, VacationTypeFinder vacationTypeFinder, DateRestValidator dateRestValidator, VacationDocumentService vacationDocumentService, VacationTypeRestValidator vacationTypeRestValidator, @ComponentImport UserManager userManager, UserManagmentRestValidator userManagmentRestValidator, UserManagementService userManagementService, UserVacationInstanceService userVacationInstanceService, TimeService timeService, UserVacationTimeService userVacationTimeService, UserVacationDefinitionService userVacationDefinitionService) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.vacationManagementService = vacationManagementService;
        this.workdaysService = workdaysService;
        this.teamService = teamService;
        this.vacationTypeFinder = vacationTypeFinder;
        this.dateRestValidator = dateRestValidator;
        this.vacationDocumentService = vacationDocumentService;
        this.vacationTypeRestValidator = vacationTypeRestValidator;
        this.userManager = userManager;
        this.userManagmentRestValidator = userManagmentRestValidator;
        this.userManagementService = userManagementService;
        this.userVacationInstanceService = userVacationInstanceService;
        this.timeService = timeService;
        this.userVacationTimeService = userVacationTimeService;
        this.userVacationDefinitionService = userVacationDefinitionService;
    }

    /**
     * Finds the statistics for user. Accessible for user, his supervisor(s), HR and Admin.
     * @param userName - name of the user
     * @param startDate - start of the time period
     * @param endDate - end of the time period
     * @return A {@link UserStatisticsBean} for selected user and time period.
     */

    @GET
    @Path("/user/{userName}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters(LicenseRestValidation.class)
    public Response getInstancesStatisticsByUser(@PathParam("userName") String userName, @QueryParam("startDate") String startDate,
                                                 @QueryParam("endDate") String endDate){
        // Existence is checked before permissions, so an unknown userName fails validation before
        // any group or team lookup is made.
        userManagmentRestValidator.validateUserExistByUserNameParam(userName);
        ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();
        // Access is refused only when all four tests fail: the caller is not the target, not in
        // HR, not in ADMIN, and supervises none of the target's teams. Because && short-circuits,
        // the team walk in loggedInUserIsNotSupervisorOf runs only for callers outside both groups
        // who ask about someone else.
        if(!loggedInUser.getName().equals(userName) && !userManagementService.isUserInGroup(loggedInUser, VmGroup.HR) && !userManagementService.isUserInGroup(loggedInUser, VmGroup.ADMIN)
                && loggedInUserIsNotSupervisorOf(userName)) {
            throw new UnauthorizedRestException();
        }
        // The String overload resolves the name again through UserManager; validation at the start
        // of this method has already confirmed that the user exists.
        return getInstancesStatisticsForUser(userName, startDate, endDate);
    }

    /**
     * Needs no permission filter beyond the license, because it always reports on the caller's own
     * data.
     */
    @GET
    @Path("/user")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters(LicenseRestValidation.class)
    public Response getInstancesStatisticsByLoggedUser(@QueryParam("startDate") String startDate,
                                                 @QueryParam("endDate") String endDate){
        // Passes the logged-in ApplicationUser directly, which skips the lookup by name.
        return getInstancesStatisticsForUser(jiraAuthenticationContext.getLoggedInUser(), startDate, endDate);
    }

    /**
     * Looks the name up and hands the user to the date-handling overload; callers validate
     * existence first.
     */
    private Response getInstancesStatisticsForUser(String userName, String startDate, String endDate) {
        final ApplicationUser user = userManager.getUserByName(userName);
        return getInstancesStatisticsForUser(user, startDate, endDate);
    }

    private Response getInstancesStatisticsForUser(ApplicationUser user, String startDate, String endDate) {
        // Both strings are checked for format before DateConverter parses them, so the conversion
        // below only sees values the validator accepted.
        dateRestValidator.validateStringLocalDate(startDate);
        dateRestValidator.validateStringLocalDate(endDate);
        final LocalDate start = DateConverter.stringToLocalDate(startDate);
        final LocalDate end = DateConverter.stringToLocalDate(endDate);
        // This endpoint uses validateStartDateBeforeEndDate, while the vacation-type endpoint uses
        // the BeforeOrEquals variant, so the two may differ on a range whose start and end are the
        // same day.
        dateRestValidator.validateStartDateBeforeEndDate(start, end);
        // Free days are fetched for this particular user between the two validated dates and
        // returned alongside the instances.
        final List<LocalDate> freeDays = workdaysService.getFreeDaysBetween(user, start, end);

        final UserStatisticsBean userStatisticsBean = new UserStatisticsBean();
        userStatisticsBean.setUser(new UserBean(user));
        userStatisticsBean.setFreeDays(freeDays);
        // Instance beans come from VacationManagementService for the same user and range, so free
        // days and instances describe the same window.
        userStatisticsBean.setVacationKindInstances(vacationManagementService.getInstancesBeanList(user, start, end));
        return Response.ok(userStatisticsBean).build();
    }

    /**
     * Returns true when the caller is not a SUPERVISOR of any team in which the target holds the
     * USER role. A target who belongs to no team gives an empty stream, and noneMatch on an empty
     * stream is true, so such a user has no supervisor under this rule.
     */
    private boolean loggedInUserIsNotSupervisorOf(String userName){
    	final ApplicationUser user = userManager.getUserByName(userName);
        final ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();
        // Flattens the supervisors of every team the target belongs to as USER into one stream and
        // compares each with the caller using ApplicationUser.equals.
        return teamService.getAllTeamsUserIsMemberOf(user, TeamRole.USER)
                .stream()
                .flatMap(team -> teamService.getApplicationUsersForTeam(team, TeamRole.SUPERVISOR)
                        .stream())
                .noneMatch(loggedInUser::equals);
    }

    /**
     * Finds the current vacation time of all users with the team role USER.
     * @param vacationTypeId - id of vacation type to group instances od vacation time
     * @param paginationModel - pagination params
     * @param sortingModel - sorting params
     * @param filterModel - filters params
     * @return Response with VacationTypeDataBean object, which contains pageable grouped by user list of vacation time instances
     */
    @GET
    @Path("/vacation-time/vacation-type/{vacationTypeId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response getVacationTimeForAllUsers(@PathParam("vacationTypeId") int vacationTypeId,
                                               @QueryParam("pagination") PaginationModel paginationModel,
                                               @QueryParam("sorting") SortingModel sortingModel,
                                               @QueryParam("filters") FilterModel filterModel){
        // The type must exist before getById is called; the validator rejects an unknown id first.
        vacationTypeRestValidator.validateVacationTypeExist(vacationTypeId);
        final VacationTypeModel vacationType = vacationTypeFinder.getById(vacationTypeId);
        final QueryParameters queryParameters = new QueryParameters(paginationModel, sortingModel, filterModel);
        // The same date is used as both start and end, so the reported vacation time is a snapshot
        // for today.
        final LocalDate now = timeService.getLocalDateNow();
        // Only users holding the USER team role are included; paging, sorting and filters are
        // applied inside the service through queryParameters.
        final ResultsChunk<List<UserVacationTime>> resultsChunk = userVacationTimeService.getUserVacationTimeForUsersWithTeamRole(TeamRole.USER, vacationType, now, now, queryParameters);
        final VacationTypeDataBean vacationTypeDataBean = prepareVacationTypeDataBeanFromResultsChunk(vacationType, resultsChunk, paginationModel);
        return Response.ok(vacationTypeDataBean).build();
    }

    /**
     * Turns one page of UserVacationTime rows into the response bean, keeping the order the
     * service returned.
     */
    private VacationTypeDataBean prepareVacationTypeDataBeanFromResultsChunk(VacationTypeModel vacationType,
            final ResultsChunk<List<UserVacationTime>> resultsChunk, final PaginationModel pagination) {
        final VacationTypeDataBean vacationTypeDataBean = new VacationTypeDataBean(vacationType);

        final List<UserVacationTimeDataBean> timeData = resultsChunk.getResults()
                .stream().map(userVacationTime -> prepareUserVacationTimeDataBean(userVacationTime,
                        vacationType)).collect(Collectors.toList());
        vacationTypeDataBean.setUsers(timeData);
        // The pagination bean is built from the chunk plus the requested pagination model, so page
        // details match the query that produced the rows.
        vacationTypeDataBean.setPagination(new PaginationBean(resultsChunk, pagination));
        return vacationTypeDataBean;

    }

    /**
     * Wraps one row and adds whether the user has any vacation definition for this type. This
     * costs one service call per row, so a page of 20 rows makes 20 calls.
     */
    private UserVacationTimeDataBean prepareUserVacationTimeDataBean(final UserVacationTime userVacationTime,
            final VacationTypeModel vacationType) {
        final UserVacationTimeDataBean userVacationTimeDataBean = new UserVacationTimeDataBean(userVacationTime);
        userVacationTimeDataBean.setHasDefinition(userVacationDefinitionService.hasAnyDefinitionByUserAndVacationKind(userVacationTime.getUser(),
                vacationType.getId()));

        return userVacationTimeDataBean;
    }

    /**
     * The permission filter admits admin, HR, user or supervisor callers; which users each caller
     * actually sees is decided later in getUserTimesDependingOnLoggedUserRole.
     */
    @GET
    @Path("/vacation-type/{vacationTypeId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHrOrUserOrSupervisor.class})
    public Response getInstancesStatisticsByVacationType(@PathParam("vacationTypeId") Integer vacationKindId,
                                                         @QueryParam("startDate") String startDate,
                                                         @QueryParam("endDate") String endDate,
                                                         @QueryParam("pagination") PaginationModel paginationModel,
                                                         @QueryParam("sorting") SortingModel sortingModel,
                                                         @QueryParam("filters") FilterModel filterModel) {
        // Both date strings and the vacation type id are validated before any parsing or lookup,
        // so malformed input is rejected before the services are touched.
        dateRestValidator.validateStringLocalDate(startDate);
        dateRestValidator.validateStringLocalDate(endDate);
        vacationTypeRestValidator.validateVacationTypeExist(vacationKindId);

        final LocalDate start = DateConverter.stringToLocalDate(startDate);
        final LocalDate end = DateConverter.stringToLocalDate(endDate);

        // Start may equal end here, which allows a range of a single day.
        dateRestValidator.validateStartDateBeforeOrEqualsEndDate(start, end);

        final VacationTypeModel vacationType = vacationTypeFinder.getById(vacationKindId);
        final QueryParameters queryParameters = new QueryParameters(paginationModel, sortingModel, filterModel);
        // Paging, sorting and filtering happen in this query over users; everything after it works
        // only on the users of the returned page.
        final ResultsChunk<List<UserVacationTime>> resultsChunk = getUserTimesDependingOnLoggedUserRole(vacationType, start, end, queryParameters);
        // Extracts the page's users in their result order; that order is kept in the response
        // through getInstancesForUsers.
        final List<ApplicationUser> users = resultsChunk.getResults().stream().map(UserVacationTime::getUser).collect(Collectors.toList());
        // Instances are fetched only for the users on the current page, not for every matching
        // user.
        final List<UserVacationInstancesResultModel> instancesForUsers = getInstancesForUsers(users, vacationType, start, end);
        final VacationTypeStatisticsBean vacationTypeStatisticsBean = prepareBeanFromResultsChunk(instancesForUsers);
        vacationTypeStatisticsBean.setVacationType(new VacationTypeBean(vacationType));
        // Pagination comes from the user-time chunk, so totals count users, not instances.
        vacationTypeStatisticsBean.setPagination(new PaginationBean(resultsChunk, paginationModel));
        return Response.ok(vacationTypeStatisticsBean).build();
    }

    /**
     * Makes one batched instance query for all users of the page and then reorders the results so
     * they match the users list.
     */
    private List<UserVacationInstancesResultModel> getInstancesForUsers(final List<ApplicationUser> users,
            final VacationTypeModel vacationType, final LocalDate instancesFrom, final LocalDate instancesTo) {
        // QueryParameters.EMPTY is passed because paging and sorting were already applied to the
        // users; the instance query must return every row for them.
        final ResultsChunk<List<UserVacationInstancesResultModel>> instances =
                userVacationInstanceService.getInstances(users, vacationType, instancesFrom, instancesTo, QueryParameters.EMPTY);

        // Output order follows the users list, which carries the sorting requested by the client,
        // not whatever order getInstances returns.
        return users.stream().map(user -> getUserVacationInstancesResultForUser(instances, user)).collect(Collectors.toList());
    }

    /**
     * Scans the whole result list once per user, so a page of n users costs about n squared
     * comparisons. If no entry matches, Optional.get throws NoSuchElementException.
     */
    private UserVacationInstancesResultModel getUserVacationInstancesResultForUser(
            final ResultsChunk<List<UserVacationInstancesResultModel>> instances, final ApplicationUser user) {
        //we know, that user will return, because all of them user came from results chunk from UserVacationTimeService
        return instances.getResults().stream().filter(instanceResult -> instanceResult.getUser().equals(user)).findFirst().get();
    }

    /**
     * Builds one UserInstancesBean per result, in list order, and attaches each user's team
     * memberships.
     */
    private VacationTypeStatisticsBean prepareBeanFromResultsChunk(List<UserVacationInstancesResultModel> resultsChunk) {
        final VacationTypeStatisticsBean vacationTypeStatisticsBean = new VacationTypeStatisticsBean();
        // The user-to-teams map is loaded once for the whole page instead of with one team query
        // per user.
        final Map<ApplicationUser, Set<TeamModel>> teamsGroupedByUsers = teamService.getAllGroupedByUsers();

        resultsChunk.stream()
            .forEach(result -> {
                final ApplicationUser user = result.getUser();
                final UserInstancesBean userInstancesBean = new UserInstancesBean(user);
                // Each instance bean is handed vacationDocumentService when it is built, so the
                // conversion happens here with that service available.
                final List<UserVacationInstanceResponseBean> instances = result.getInstances().stream().map(instance -> new UserVacationInstanceResponseBean(instance, vacationDocumentService))
                        .collect(Collectors.toList());
                userInstancesBean.setInstances(instances);
                // Map.get returns null for a user who is missing from the grouping, and that null
                // is passed to addTeams unchanged.
                userInstancesBean.addTeams(teamsGroupedByUsers.get(user));
                vacationTypeStatisticsBean.addUserInstance(userInstancesBean);
            });
        return vacationTypeStatisticsBean;
    }

    /**
     * Only HR membership is tested here. Any other caller that the filter admitted, an admin
     * included, gets just the users they supervise.
     */
    private ResultsChunk<List<UserVacationTime>> getUserTimesDependingOnLoggedUserRole(VacationTypeModel vacationType, LocalDate start, LocalDate end, QueryParameters queryParameters) {
        final ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();
        if (userManagementService.isUserInGroup(loggedInUser, VmGroup.HR)) {
            // HR callers get every user holding the USER team role, with paging, sorting and
            // filters applied by the service.
            return userVacationTimeService.getUserVacationTimeForUsersWithTeamRole(TeamRole.USER, vacationType, start, end, queryParameters);
        } else {
            // The supervised users are copied into a list for the service call; a caller who
            // supervises nobody passes an empty list.
            final List<ApplicationUser> users = new ArrayList<>(teamService.getAllUsersSupervisedBy(loggedInUser));
            return userVacationTimeService.getUserVacationTime(users, vacationType, start, end, queryParameters);
        }
    }
}
