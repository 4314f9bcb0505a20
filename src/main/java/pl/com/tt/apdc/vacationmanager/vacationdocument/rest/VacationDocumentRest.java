/*
 * Exposes vacation documents as JSON REST endpoints: listing with filters, reading one by issue
 * key, creating, updating, reading the available workflow actions and changing status. Each
 * endpoint resolves the logged-in user through the authentication context and checks HR,
 * supervisor or reporter rights before it returns or changes anything. Create and update turn the
 * request bean into a selected period (daily, half-daily or hourly) and validate it against
 * vacation balances, working minutes and approved vacations. Only then does the issue manager
 * create or change the backing issue. Issue-manager failures are turned into bad-request responses
 * built from their error collections.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.rest;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.UnauthorizedRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.team.rest.validator.TeamRestValidator;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationUsedTime;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus;
import pl.com.tt.apdc.vacationmanager.vacationdocument.exception.CreateIssueException;
import pl.com.tt.apdc.vacationmanager.vacationdocument.exception.TransitionIssueException;
import pl.com.tt.apdc.vacationmanager.vacationdocument.exception.UpdateIssueException;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.ActionResponseBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentCreateBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentUpdateBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentUpdateStatusBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentSearchParams;
import pl.com.tt.apdc.vacationmanager.vacationdocument.rest.enums.VacationDocumentRestError;
import pl.com.tt.apdc.vacationmanager.vacationdocument.rest.validator.VacationDocumentRestValidator;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIssueManager;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;

import static java.util.stream.Collectors.toList;
import static pl.com.tt.apdc.vacationmanager.utils.DateConverter.stringToLocalDate;
import static pl.com.tt.apdc.vacationmanager.utils.DateConverter.stringToLocalDateTime;

@Path("/vacation-document")
@Named
public class VacationDocumentRest {

    /**
     * Resolves localized messages for every error response built in this class.
     */
    private final I18nHelper i18nHelper;
    /**
     * Source of the logged-in user, read afresh on each permission check rather than cached.
     */
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final TeamService teamService;
    private final UserManagementService userManagementService;
    private final UserManager userManager;
    private final UserVacationInstanceService userVacationInstanceService;
    private final VacationDocumentFactory vacationDocumentFactory;
    /**
     * Only collaborator that creates, updates or transitions the backing issues and lists their
     * actions.
     */
    private final VacationDocumentIssueManager vacationDocumentIssueManager;
    /**
     * Looks up documents by id, issue key or filters, and lists approved documents in a date range
     * for the overlap check.
     */
    private final VacationDocumentSearchService vacationDocumentSearchService;
    private final VacationDocumentService vacationDocumentService;
    private final VacationDocumentRestValidator vacationDocumentRestValidator;
    /**
     * Resolves the vacation type id sent on create; a null result becomes a bad request.
     */
    private final VacationTypeFinder vacationKindFinder;
    private final VacmanUserService vacmanUserService;
    private final UserVacationTimeService userVacationTimeService;
    private final TeamRestValidator teamRestValidator;
    private final ConfigurationService configurationService;


    /**
     * Host components such as the i18n helper, the authentication context and the user manager are
     * marked as component imports, while the plugin's own services are injected directly.
     */
    @Inject
    public VacationDocumentRest(@ComponentImport I18nHelper i18nHelper, @ComponentImport JiraAuthenticationContext jiraAuthenticationContext, TeamService teamService,
                                UserManagementService userManagementService, @ComponentImport UserManager userManager, UserVacationInstanceService userVacationInstanceService,
                                VacationDocumentFactory vacationDocumentFactory, VacationDocumentIssueManager vacationDocumentIssueManager,
                                VacationDocumentSearchService vacationDocumentSearchService, VacationDocumentService vacationDocumentService,
                                VacationDocumentRestValidator vacationDocumentRestValidator, VacationTypeFinder vacationKindFinder,
                                VacmanUserService vacmanUserService, UserVacationTimeService userVacationTimeService,
                                TeamRestValidator teamRestValidator, ConfigurationService configurationService) {
        this.i18nHelper = i18nHelper;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.teamService = teamService;
        this.userManagementService = userManagementService;
        this.userManager = userManager;
        this.userVacationInstanceService = userVacationInstanceService;
        this.vacationDocumentFactory = vacationDocumentFactory;
        this.vacationDocumentIssueManager = vacationDocumentIssueManager;
        this.vacationDocumentSearchService = vacationDocumentSearchService;
        this.vacationDocumentService = vacationDocumentService;
        this.vacationDocumentRestValidator = vacationDocumentRestValidator;
        this.vacationKindFinder = vacationKindFinder;
        this.vacmanUserService = vacmanUserService;
        this.userVacationTimeService = userVacationTimeService;
        this.teamRestValidator = teamRestValidator;
        this.configurationService = configurationService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class})
    public Response getVacationDocuments(@QueryParam("reporter") String reporterName,
                                         @QueryParam("supervisor") String supervisorName,
                                         @QueryParam("teamId") Integer teamId,
                                         @QueryParam("startDate") String startDateString,
                                         @QueryParam("endDate") String endDateString) {
        // The team is checked before any search, so an unknown team id ends the request before
        // searching or filtering.
        teamRestValidator.validateTeamExist(teamId);

        // Missing query parameters stay null in the search params, and the search service decides
        // how a null filter is treated.
        VacationDocumentSearchParams searchParams = buildSearchParams(reporterName, supervisorName, teamId, startDateString, endDateString);

        // The search result is filtered per document with a predicate built once for this request,
        // so settings and team mates are read once rather than per document.
        List<VacationDocumentBean> beans = vacationDocumentSearchService.search(searchParams).stream()
                .filter(userHasPermissionToView(teamId))
                .map(VacationDocumentBean::new)
                .collect(toList());

        return Response.ok(beans).build();
    }


    /**
     * Builds the view filter for list endpoints. HR users get a predicate that accepts everything.
     * Everyone else sees their own documents, documents of users they supervise and, in some
     * cases, approved documents of others. Which approved ones depends on the global and team
     * statistics settings read here.
     */
    private Predicate<? super VacationDocumentModel> userHasPermissionToView(Integer teamId) {
        ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();
        // HR is decided once per request, so HR users skip the configuration and team lookups
        // below.
        if(userManagementService.isUserInGroup(loggedInUser, VmGroup.HR)) {
            return this::hrHasPermissionToViewAllVacationDocuments;
        }

        // Team mates are collected up front because the lambda checks membership for every
        // approved document.
        List<ApplicationUser> teamMates = teamService.getAllTeamMates(loggedInUser);
        boolean globalOptionAllowHrChangeViewStatistics = configurationService.getConfiguration().getAllowHrChangeStatisticsVisible();
        boolean globalOptionAllowUsersViewStatistics = configurationService.getConfiguration().getAllowUsersToViewStatistics();
        // The team's own visibility flag is read through the team id from the query, so the result
        // depends on which team the caller asked about.
        boolean teamOptionAllowUsersViewStatistics = teamService.getById(teamId).get().getAllowUsersViewStatistics();

        // Checks run from the most to the least specific. Reporter first, then supervisor of the
        // reporter, then only approved documents reach the settings-based rules.
        return vacationDocument -> {
            ApplicationUser reporter = vacationDocument.getReporter();

            if(loggedInUser.equals(reporter)) {
                return true;
            }

            // Supervisors see every document of the users they supervise, in any status, including
            // drafts and ones waiting for approval.
            if(teamService.getSupervisorsForUser(reporter).contains(loggedInUser)) {
                return true;
            }

            // Anything not yet approved is visible only to its reporter and the reporter's
            // supervisors.
            if(vacationDocument.getStatus() != VacationDocumentStatus.APPROVED) {
                return false;
            }

            // When the global HR-change option is on, the team setting overrides the global user
            // option. Example: global HR option true and team option false hides a team mate's
            // approved vacation even if the global user option is true.
            if(globalOptionAllowHrChangeViewStatistics) {
                if(teamOptionAllowUsersViewStatistics) {
                    return teamMates.stream().anyMatch(reporter::equals);
                }

                return false;
            }

            // Without the HR-change option, the single global flag decides for every approved
            // document of another user.
            return globalOptionAllowUsersViewStatistics;
        };
    }

    /**
     * Used as a method reference so HR users get a predicate of the same shape as everyone else;
     * it accepts every document.
     */
    private boolean hrHasPermissionToViewAllVacationDocuments(VacationDocumentModel vacationDocumentModel) {
        return true;
    }

    /**
     * Shared by the single-document and actions endpoints so both report a refused read with the
     * same error code and message.
     */
    private UnauthorizedRestException noPermissionToGetVacationDocuments() {
        return new UnauthorizedRestException(
                VacationDocumentRestError.USER_HAS_NO_PERMISSION_TO_GET_VACATION_DOCUMENTS.name(),
                i18nHelper.getText("vacationmanager.rest.vacation.document.error.no.permission")
        );
    }

    /**
     * Date strings are parsed only when present, so an absent startDate or endDate becomes a null
     * bound instead of a parse failure.
     */
    private VacationDocumentSearchParams buildSearchParams(String reporterName, String supervisorName, Integer teamId, String startDateString, String endDateString) {
        LocalDate startDate = Optional.ofNullable(startDateString).map(DateConverter::stringToLocalDate).orElse(null);
        LocalDate endDate = Optional.ofNullable(endDateString).map(DateConverter::stringToLocalDate).orElse(null);

        return VacationDocumentSearchParams.builder()
                .reporterName(reporterName)
                .supervisorName(supervisorName)
                .teamId(teamId)
                .startDate(startDate)
                .endDate(endDate)
                .build();
    }

    /**
     * Same filtering and permission rules as the general list, but the search service returns only
     * documents waiting for approval.
     */
    @GET
    @Path("/waiting-for-approval")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class})
    public Response getVacationDocumentWaitingForApproval(@QueryParam("reporter") String reporterName,
                                                          @QueryParam("supervisor") String supervisorName,
                                                          @QueryParam("teamId") Integer teamId,
                                                          @QueryParam("startDate") String startDateString,
                                                          @QueryParam("endDate") String endDateString) {
        teamRestValidator.validateTeamExist(teamId);

        VacationDocumentSearchParams searchParams = buildSearchParams(reporterName, supervisorName,
                teamId, startDateString, endDateString);

        List<VacationDocumentBean> beans = vacationDocumentSearchService.searchWaitingForApproval(searchParams).stream()
                .filter(userHasPermissionToView(teamId))
                .map(VacationDocumentBean::new)
                .collect(toList());

        return Response.ok(beans).build();
    }

    @GET
    @Path("/{issueKey}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class})
    public Response getVacationDocument(@PathParam("issueKey") String issueKey) {
        // An unknown issue key becomes a not-found response before any permission check.
        VacationDocumentModel vacationDocument = vacationDocumentSearchService.getByIssueKey(issueKey)
                .orElseThrow(NotFoundRestException::new);

        if (!hasUserPermissionToGetVacationDocument(vacationDocument)) {
            throw noPermissionToGetVacationDocuments();
        }

        return Response.ok(new VacationDocumentBean(vacationDocument)).build();
    }

    /**
     * Grants a single-document read to HR, to the document's supervisor when that user is also in
     * the supervisors group, and to the reporter. Users are compared by id, not by object
     * equality.
     */
    private boolean hasUserPermissionToGetVacationDocument(VacationDocumentModel vacationDocumentModel) {
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        if (userManagementService.isUserInGroup(user, VmGroup.HR)) {
            return true;
        }
        ApplicationUser supervisor = vacationDocumentModel.getSupervisor();
        // A document without a supervisor skips the supervisor rule, so only HR and the reporter
        // can read it.
        if (supervisor != null
                && userManagementService.isUserInGroup(user, VmGroup.SUPERVISORS)
                && user.getId().equals(supervisor.getId())) {
            return true;
        }
        return user.getId().equals(vacationDocumentModel.getReporter().getId());
    }

    /**
     * Creates a draft vacation document and its issue, answering 201 with the created document.
     * The order matters: field validation first, then the permission check, then balance,
     * working-time and overlap checks, and only then issue creation. A rejected request therefore
     * never leaves an issue behind.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class})
    public Response createVacationDocument(VacationDocumentCreateBean createBean) {
        vacationDocumentRestValidator.validateRequiredFields(createBean);
        vacationDocumentRestValidator.validatePeriodFields(createBean);

        // Non-HR users may only file for themselves; HR may file for anyone.
        if(userHasNoPermissionToCreateVacationDocument(createBean)) {
            throw new UnauthorizedRestException();
        }

        // Building the request also resolves the vacation type and the reporter, either of which
        // can fail with a bad request.
        UserVacationRequest vacationRequest = buildUserVacationRequest(createBean);

        // Only the presence of an instance with enough available time matters here; the instance
        // itself is discarded.
        userVacationInstanceService.getInstanceWithSufficientAvailableTime(vacationRequest)
                .orElseThrow(this::notSufficientVacationDays);

        // Only hourly requests have an end-minute value to compare with the reporter's working
        // minutes for that weekday.
        if (createBean.getPeriodType() == PeriodType.HOURLY
                && areSelectedWorkMinutesGreaterThanWorkMinutesInDay(createBean, vacationRequest)) {
            throw endTimeMinutesGreaterThanWorkMinutes();
        }

        // Any approved vacation of the reporter between the request's start and end dates blocks
        // creation.
        if (userHasVacationApprovedOnSelectedPeriod(vacationRequest)) {
            throw userHasAlreadyVacationOnSelectedPeriod();
        }

        Issue createdIssue;
        try {
            // The issue manager receives the raw create bean, not the built request, so the issue
            // is filled from what the client sent.
            createdIssue = vacationDocumentIssueManager.createIssue(createBean);
        } catch (CreateIssueException createIssueException) {
            throw badRequestFrom(createIssueException);
        }
        // The new issue is wrapped as a draft model, which is the state returned to the caller.
        VacationDocumentModel vacationDocument = vacationDocumentFactory.getDraftInstance(createdIssue);

        return Response.status(Response.Status.CREATED).entity(new VacationDocumentBean(vacationDocument)).build();
    }

    /**
     * True only for a non-HR caller filing under another reporter name. Example: caller "anna"
     * sending reporter "Anna" passes because the name comparison ignores case.
     */
    private boolean userHasNoPermissionToCreateVacationDocument(VacationDocumentCreateBean createBean) {
        ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();

        return !userManagementService.isUserInGroup(loggedInUser, VmGroup.HR) &&
                isVacationDocumentCreatedForDifferentUser(createBean, loggedInUser);
    }

    /**
     * Turns issue-creation failures into one bad-request body. Field errors become "field ->
     * message" entries and general messages are added as they are, all under the create-issue
     * error code.
     */
    private BadRequestRestException badRequestFrom(CreateIssueException exception) {
        ErrorContainerBean errorContainerBean = new ErrorContainerBean();
        exception.getErrorCollection().getErrors()
                .forEach((key,value) -> errorContainerBean.add(VacationDocumentRestError.CREATE_ISSUE_ERROR.name(), key + " -> " + value));
        exception.getErrorCollection().getErrorMessages()
                .forEach(error -> errorContainerBean.add(VacationDocumentRestError.CREATE_ISSUE_ERROR.name(), error));
        return new BadRequestRestException(errorContainerBean);
    }

    /**
     * Compares the hourly request's end-minute value with the reporter's scheduled work minutes on
     * the weekday of the start date. Equal values also count as too large: with 480 work minutes
     * that day, an end value of 480 is rejected and 479 passes.
     */
    private boolean areSelectedWorkMinutesGreaterThanWorkMinutesInDay(VacationDocumentCreateBean createBean, UserVacationRequest vacationRequest) {
        WorkweekSchemeModel workweekScheme = vacmanUserService.getByUser(vacationRequest.getUser()).getWorkweekScheme();
        int userWorkMinutesForSelectedDay = workweekScheme.getWorkMinutes(vacationRequest.getStartDate().getDayOfWeek());
        return createBean.getEndTimeMinutes() >= userWorkMinutesForSelectedDay;
    }

    private boolean isVacationDocumentCreatedForDifferentUser(VacationDocumentCreateBean createBean, ApplicationUser user) {
        return !user.getName().equalsIgnoreCase(createBean.getReporterName());
    }

    /**
     * Converts the create bean into a balance-check request. The vacation type is resolved first,
     * so an unknown type fails before any date is parsed or the reporter is looked up.
     */
    private UserVacationRequest buildUserVacationRequest(VacationDocumentCreateBean createBean) {
        VacationTypeModel vacationKind = vacationKindFinder.getById(createBean.getVacationKindId());
        if(vacationKind == null) {
            throw new BadRequestRestException(
                    VacationDocumentRestError.VACATION_KIND_DOES_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.vacation.kind.does.not.exist")
            );
        }
        SelectedPeriodModel selectedPeriod;
        // Each period type reads different bean fields. Daily uses both dates, half-daily uses the
        // start date plus the half-day type, and hourly uses a start date-time plus end minutes.
        switch (createBean.getPeriodType()) {
            case DAILY:
                LocalDate startDate = stringToLocalDate(createBean.getStartDate());
                LocalDate endDate = stringToLocalDate(createBean.getEndDate());
                selectedPeriod = new SelectedPeriodDailyModel(startDate, endDate);
                break;
            case HALF_DAILY:
                LocalDate halfDailyStartDate = stringToLocalDate(createBean.getStartDate());
                selectedPeriod = new SelectedPeriodHalfDailyModel(halfDailyStartDate, createBean.getHalfDayType());
                break;
            case HOURLY:
                LocalDateTime startDateTime = stringToLocalDateTime(createBean.getStartDateTime());
                selectedPeriod = new SelectedPeriodHourlyModel(startDateTime, createBean.getEndTimeMinutes());
                break;
            // Reached only for a period type outside the three handled cases; it is raised as an
            // IllegalArgumentException, not as a REST error.
            default:
                throw new IllegalArgumentException("unsupported period type: " + createBean.getPeriodType());
        }
        return UserVacationRequest.builder()
                .user(getReporter(createBean))
                .vacationKind(vacationKind)
                .selectedPeriod(selectedPeriod)
                .build();
    }

    /**
     * Resolves the reporter by exact user name and turns an unknown name into a bad request
     * instead of a null user.
     */
    private ApplicationUser getReporter(VacationDocumentCreateBean createBean) {
        ApplicationUser reporter = userManager.getUserByName(createBean.getReporterName());
        if (reporter == null) {
            throw new BadRequestRestException(VacationDocumentRestError.REPORTER_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.reporter.not.exist"));
        }
        return reporter;
    }

    private BadRequestRestException notSufficientVacationDays() {
        return new BadRequestRestException(VacationDocumentRestError.NOT_SUFFICIENT_VACATION_DAYS.name(),
                i18nHelper.getText("vacationmanager.rest.vacation.document.error.not.sufficient.vacation.days"));
    }

    private BadRequestRestException endTimeMinutesGreaterThanWorkMinutes() {
        return new BadRequestRestException(VacationDocumentRestError.END_TIME_MINUTES_GREATER_THAN_WORK_MINUTES_FOR_DAY.name(),
                i18nHelper.getText("vacationmanager.rest.vacation.document.error.end.time.minutes.greater.than.work.minutes"));
    }

    /**
     * Any non-empty result counts as a conflict, whatever the status or period type of the
     * approved document found.
     */
    private boolean userHasVacationApprovedOnSelectedPeriod(UserVacationRequest vacationRequest) {
        return vacationDocumentSearchService.getApprovedBetween(vacationRequest.getUser(), vacationRequest.getStartDate(), vacationRequest.getEndDate()).size() > 0;
    }

    private BadRequestRestException userHasAlreadyVacationOnSelectedPeriod() {
        return new BadRequestRestException(VacationDocumentRestError.USER_HAS_ALREADY_VACATION_ON_SELECTED_PERIOD.name(),
                i18nHelper.getText("vacationmanager.rest.vacation.document.error.user.has.already.vacation.on.selected.period"));
    }

    /**
     * Rewrites an existing document from the update bean and answers 204. The reporter, supervisor
     * and substitute are all resolved before the permission check, because the check compares the
     * new reporter with the stored one. Used time is recalculated from the new period, so the
     * calculated days and minutes always follow the submitted dates.
     */
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class})
    public Response updateVacationDocument(VacationDocumentUpdateBean updateBean) {

        vacationDocumentRestValidator.validateRequiredFields(updateBean);
        vacationDocumentRestValidator.validatePeriodFields(updateBean);

        // Id takes precedence over issue key when both are given.
        VacationDocumentModel vacationDocument = getVacationDocumentByIdOrIssueKey(updateBean)
                .orElseThrow(NotFoundRestException::new);

        ApplicationUser reporter = getReporter(updateBean);
        ApplicationUser supervisor = getSupervisor(updateBean);
        // The substitute is optional; a blank name leaves it null on the rebuilt document.
        ApplicationUser substitute = getSubstitute(updateBean);

        validateUserPermissions(vacationDocument, reporter);

        SelectedPeriodModel selectedPeriod = getSelectedPeriod(updateBean);

        // Calculated with the stored vacation type, so an update cannot change the type, only the
        // period and the people.
        VacationUsedTime usedTime = userVacationTimeService
                .calculateVacationUsedTime(reporter, vacationDocument.getVacationType(), selectedPeriod);

        // The preinitialized builder starts from the stored document, so fields not set here keep
        // their stored values.
        VacationDocumentModel updatedVacationDocument = vacationDocument.getPreinitializedBuilder()
                .setReporter(reporter)
                .setSupervisor(supervisor)
                .setSubstitute(substitute)
                .setSelectedPeriod(selectedPeriod)
                .setCalculatedDays(usedTime.getDays())
                .setCalculatedMinutes(usedTime.getMinutes())
                .build();

        // Approved documents also keep a service-side record that must match the issue. The cast
        // requires the builder of an approved document to build an approved model again. That
        // record is written before the issue update, so an issue update failure follows an
        // already-written service update.
        if(vacationDocument instanceof VacationDocumentApprovedModel) {
            vacationDocumentService.update((VacationDocumentApprovedModel) updatedVacationDocument);
        }

        try {
            vacationDocumentIssueManager.updateIssueToMatchVacationDocument(updatedVacationDocument);
        } catch (UpdateIssueException exception) {
            throw badRequest(exception);
        }

        return Response.noContent().build();
    }

    /**
     * Field errors keep their field name as the error code, while general messages are filed under
     * the transition-issue error code even though they come from an issue update.
     */
    private BadRequestRestException badRequest(UpdateIssueException exception) {
        ErrorContainerBean errorContainerBean = new ErrorContainerBean();
        exception.getErrorCollection().getErrors()
                .forEach(errorContainerBean::add);
        exception.getErrorCollection().getErrorMessages()
                .forEach(error -> errorContainerBean.add(VacationDocumentRestError.TRANSITION_ISSUE_ERROR.name(), error));
        return new BadRequestRestException(errorContainerBean);
    }

    /**
     * Id takes precedence; with a null id the issue key is used, and the search service decides
     * what a null key returns.
     */
    private Optional<? extends VacationDocumentModel> getVacationDocumentByIdOrIssueKey(
            VacationDocumentUpdateBean updateBean) {
        if (updateBean.getId() != null) {
            return vacationDocumentSearchService.getById(updateBean.getId());
        }
        return vacationDocumentSearchService.getByIssueKey(updateBean.getIssueKey());
    }

    private ApplicationUser getReporter(VacationDocumentUpdateBean updateBean) {
        ApplicationUser reporter = userManager.getUserByName(updateBean.getReporterName());
        if (reporter == null) {
            throw new BadRequestRestException(VacationDocumentRestError.REPORTER_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.reporter.not.exist"));
        }
        return reporter;
    }

    /**
     * Unlike the substitute, the supervisor is required on update: an unknown or missing name
     * becomes a bad request.
     */
    private ApplicationUser getSupervisor(VacationDocumentUpdateBean updateBean) {
        ApplicationUser supervisor = userManager.getUserByName(updateBean.getSupervisorName());
        if (supervisor == null) {
            throw new BadRequestRestException(VacationDocumentRestError.SUPERVISOR_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.supervisor.not.exist"));
        }
        return supervisor;
    }

    /**
     * Blank or whitespace-only names mean no substitute; only a non-blank name that matches no
     * user is an error.
     */
    private ApplicationUser getSubstitute(VacationDocumentUpdateBean updateBean) {
        ApplicationUser substitute = null;
        if (!StringUtils.isBlank(updateBean.getSubstituteName())) {
            substitute = userManager.getUserByName(updateBean.getSubstituteName());
            if (substitute == null) {
                throw new BadRequestRestException(VacationDocumentRestError.SUBSTITUTE_NOT_EXIST.name(),
                        i18nHelper.getText("vacationmanager.rest.vacation.document.error.substitute.not.exist"));
            }
        }
        return substitute;
    }

    /**
     * Two rules, both waived for HR. Only the stored reporter may edit a document, and the
     * reporter name in the update must still point to the stored reporter. A non-HR user therefore
     * cannot reassign a document to someone else.
     */
    private void validateUserPermissions(VacationDocumentModel vacationDocument, ApplicationUser reporter) {
        ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();
        if (!loggedInUser.getId().equals(vacationDocument.getReporter().getId())
                && !userManagementService.isUserInGroup(loggedInUser, VmGroup.HR)) {
            throw new UnauthorizedRestException();
        }
        if (!reporter.getId().equals(vacationDocument.getReporter().getId())
                && !userManagementService.isUserInGroup(loggedInUser, VmGroup.HR)) {
            throw new UnauthorizedRestException();
        }
    }

    /**
     * Mirrors the create-side conversion, but an unexpected period type becomes a localized bad
     * request instead of an IllegalArgumentException.
     */
    private SelectedPeriodModel getSelectedPeriod(VacationDocumentUpdateBean updateBean) {
        SelectedPeriodModel selectedPeriod;
        switch (updateBean.getPeriodType()) {
            case DAILY:
                selectedPeriod = new SelectedPeriodDailyModel(
                        stringToLocalDate(updateBean.getStartDate()),
                        stringToLocalDate(updateBean.getEndDate()));
                break;
            case HALF_DAILY:
                selectedPeriod = new SelectedPeriodHalfDailyModel(
                        stringToLocalDate(updateBean.getStartDate()),
                        updateBean.getHalfDayType());
                break;
            case HOURLY:
                selectedPeriod = new SelectedPeriodHourlyModel(
                        stringToLocalDateTime(updateBean.getStartDateTime()),
                        updateBean.getEndTimeMinutes());
                break;
            default:
                throw new BadRequestRestException(VacationDocumentRestError.UNSUPPORTED_PERIOD_TYPE.name(),
                        i18nHelper.getText("vacationmanager.rest.vacation.document.error.unsupported.period.type"));
        }
        return selectedPeriod;
    }

    @GET
    @Path("/{issueKey}/actions")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getVacationDocumentActions(@PathParam("issueKey") String issueKey) {
        // Reads with the same rules as the single-document endpoint, so a user who cannot see the
        // document cannot list its actions either.
        VacationDocumentModel vacationDocument = vacationDocumentSearchService.getByIssueKey(issueKey)
                .orElseThrow(NotFoundRestException::new);

        if (!hasUserPermissionToGetVacationDocument(vacationDocument)) {
            throw noPermissionToGetVacationDocuments();
        }

        // Each workflow action from the issue manager is wrapped as a response bean in the order
        // returned.
        List<ActionResponseBean> actionBeans = vacationDocumentIssueManager.getActions(vacationDocument).stream()
                .map(ActionResponseBean::new)
                .collect(Collectors.toList());

        return Response.ok(actionBeans).build();
    }

    /**
     * Moves a document through its workflow by action id and answers 204. The document is found by
     * id or issue key, and whether the action applies is left to the issue manager, which reports
     * failures as transition exceptions.
     */
    @PUT
    @Path("/status")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class})
    public Response updateVacationDocumentStatus(VacationDocumentUpdateStatusBean updateStatusBean) {
        VacationDocumentModel vacationDocument = getVacationDocumentByIdOrIssueKey(updateStatusBean)
                .orElseThrow(NotFoundRestException::new);

        try {
            // A blank or whitespace-only comment is treated as no comment, so the plain transition
            // is used.
            if (StringUtils.isNotBlank(updateStatusBean.getComment())) {
                vacationDocumentIssueManager.transitionWithComment(vacationDocument, updateStatusBean.getActionId(), updateStatusBean.getComment());
            } else {
                vacationDocumentIssueManager.transition(vacationDocument, updateStatusBean.getActionId());
            }
        } catch (TransitionIssueException exception) {
            throw badRequest(exception);
        }

        return Response.noContent().build();
    }

    /**
     * Same id-first lookup as for updates, repeated because the status bean is a separate type.
     */
    private Optional<? extends VacationDocumentModel> getVacationDocumentByIdOrIssueKey(
            VacationDocumentUpdateStatusBean updateStatusBean) {
        if (updateStatusBean.getId() != null) {
            return vacationDocumentSearchService.getById(updateStatusBean.getId());
        }
        return vacationDocumentSearchService.getByIssueKey(updateStatusBean.getIssueKey());
    }

    /**
     * Builds the bad-request body for a failed transition the same way as for a failed update:
     * field errors keyed by field name, and general messages under the transition-issue error
     * code.
     */
    private BadRequestRestException badRequest(TransitionIssueException exception) {
        ErrorContainerBean errorContainerBean = new ErrorContainerBean();
        exception.getErrorCollection().getErrors()
                .forEach(errorContainerBean::add);
        exception.getErrorCollection().getErrorMessages()
                .forEach(error -> errorContainerBean.add(VacationDocumentRestError.TRANSITION_ISSUE_ERROR.name(), error));
        return new BadRequestRestException(errorContainerBean);
    }

}
