/*
 * Serves the /vacation-instance REST resource, which works on the per-period instances of users'
 * vacation definitions. It updates an instance, adds the next period to a recurring definition,
 * and lists a user's instances, optionally within a date range. Before an update, the request bean
 * is overwritten with stored dates and minutes wherever the kind or period type forbids a change,
 * and the update is then passed to VacationManagementService according to the definition's kind.
 * Service failures of type VacmanException come back as BadRequestRestException with
 * ERROR_UPDATING_VACATION_INSTANCE and the original message. Writes are filtered to admin or HR;
 * the list endpoint carries only the license filter and checks groups itself unless callers ask
 * about their own instances.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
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

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.PermissionsRestValidator;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHr;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.validator.DaysManagementValidator;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.RecurringInstanceAddBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceUpdateRequestBean;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.VacationInstancesRestError;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.validator.VacationDefinitionRestValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.validator.VacationInstanceRestValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.service.RecurringVacationTypeService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

@Path("/vacation-instance")
@Named
@PublicApi
public class VacationInstanceRest {
    /**
     * These constants are the names bound by the annotations on getInstancesInfoByUser, so
     * changing one changes that endpoint's public path or query parameter name.
     */
    public static final String FIELD_USER_NAME = "userName";
    public static final String FIELD_START_DATE = "startDate";
    public static final String FIELD_END_DATE = "endDate";
    public static final String FIELD_PERIOD_TYPE = "periodType";

    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final VacationDocumentService vacationDocumentService;
    /**
     * Used only in getInstancesInfoByUser to demand ADMIN or HR membership when a caller asks
     * about another user's instances.
     */
    private final PermissionsRestValidator restPermissionsValidator;
    private final VacationManagementService vacationManagementService;
    /**
     * Checks the entitled days requested for a recurring definition's next period against its
     * latest instance.
     */
    private final DaysManagementValidator daysManagementValidator;
    private final UserVacationInstanceService userVacationInstanceService;
    private final VacationInstanceRestValidator vacationInstanceRestValidator;
    private final UserVacationDefinitionService userVacationDefinitionService;
    private final VacationDefinitionRestValidator vacationDefinitionRestValidator;
    private final RecurringVacationTypeService recurringVacationTypeService;

    @Inject
    public VacationInstanceRest(@ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                                VacationDocumentService vacationDocumentService,
                                PermissionsRestValidator restPermissionsValidator,
                                VacationManagementService vacationManagementService,
                                DaysManagementValidator daysManagementValidator,
                                UserVacationInstanceService userVacationInstanceService,
                                VacationInstanceRestValidator vacationInstanceRestValidator,
                                UserVacationDefinitionService userVacationDefinitionService,
                                VacationDefinitionRestValidator vacationDefinitionRestValidator,
                                RecurringVacationTypeService recurringVacationTypeService) {
        this.vacationDocumentService = vacationDocumentService;
        this.restPermissionsValidator = restPermissionsValidator;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.vacationManagementService = vacationManagementService;
        this.daysManagementValidator = daysManagementValidator;
        this.userVacationInstanceService = userVacationInstanceService;
        this.vacationInstanceRestValidator = vacationInstanceRestValidator;
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.vacationDefinitionRestValidator = vacationDefinitionRestValidator;
        this.recurringVacationTypeService = recurringVacationTypeService;
    }

    @PUT
    @Path("/{vacationInstanceId}")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response updateInstance(@PathParam("vacationInstanceId") Integer vacationInstanceId,
                                   UserVacationInstanceUpdateRequestBean updateRequestBean) {
        // Existence is checked before loading, because the loaded instance is dereferenced right
        // away.
        vacationInstanceRestValidator.validateUserVacationInstanceExists(vacationInstanceId);
        UserVacationInstanceModel userVacationInstance = userVacationInstanceService.getById(vacationInstanceId);
        // Validation sees the client's raw values; the two calls after it then overwrite some of
        // them with stored values, so reordering them would change what gets validated.
        vacationInstanceRestValidator.validateUpdateFields(updateRequestBean, userVacationInstance);
        setUpdatedInstanceDates(updateRequestBean, userVacationInstance);
        setUpdatedInstanceFields(updateRequestBean, userVacationInstance);

        try {
            // A kind other than RECURRING or ONE_TIME matches neither branch, so nothing is saved,
            // yet the reloaded instance is still returned with 200.
            VacationKindType vacationKindType = userVacationInstance.getUserVacationDefinitionModel().getVacationTypeModel().getKindType();
            if (vacationKindType == VacationKindType.RECURRING) {
                vacationManagementService.updateRecurringInstance(updateRequestBean, userVacationInstance);
            } else if (vacationKindType == VacationKindType.ONE_TIME) {
                vacationManagementService.updateOneTimeInstance(updateRequestBean, userVacationInstance);
            }
        } catch (VacmanException exception) {
            throw new BadRequestRestException(VacationInstancesRestError.ERROR_UPDATING_VACATION_INSTANCE.name(),
                    exception.getMessage());
        }
        // The instance is reloaded so the response shows the saved state rather than the in-memory
        // model that was passed to the service.
        userVacationInstance = userVacationInstanceService.getById(vacationInstanceId);
        List<VacationDocumentApprovedModel> vacationDocuments =
                vacationDocumentService.getByVacationInstance(userVacationInstance);
        return Response.ok(new UserVacationInstanceResponseBean(userVacationInstance, vacationDocuments)).build();
    }

    /**
     * Pins the request's dates to the stored period unless the kind is ONE_TIME, so clients cannot
     * move a recurring instance; for a one-time type without an end date, the start comes from the
     * request and the stored end date is kept.
     */
    private void setUpdatedInstanceDates(UserVacationInstanceUpdateRequestBean updateRequestBean,
                                         UserVacationInstanceModel userVacationInstance) {
        LocalDate newStartDate = userVacationInstance.getPeriodStartDate();
        LocalDate newEndDate = userVacationInstance.getPeriodEndDate();
        if (userVacationInstance.getUserVacationDefinitionModel().getVacationTypeModel().getKindType() == VacationKindType.ONE_TIME) {
            newStartDate = updateRequestBean.getStartLocalDate();
            if(userVacationInstance.getUserVacationDefinitionModel().getVacationTypeModel().isHasEndDate()){
                newEndDate = updateRequestBean.getEndLocalDate();
            }
        }
        updateRequestBean.setStartLocalDate(newStartDate);
        updateRequestBean.setEndLocalDate(newEndDate);
    }

    /**
     * For DAILY_OR_HOURLY types the client's availableMinutes value goes through to the service
     * unchanged; for all other types it is replaced with the stored value.
     */
    private void setUpdatedInstanceFields(UserVacationInstanceUpdateRequestBean updateRequestBean,
                                          UserVacationInstanceModel userVacationInstance) {
            if (userVacationInstance.getUserVacationDefinitionModel().getVacationTypeModel()
                    .getVacationDocumentPeriodType() != VacationDocumentPeriodType.DAILY_OR_HOURLY) {
                // Available minutes are kept unless the period type is daily or hourly
                updateRequestBean.setAvailableMinutes(userVacationInstance.getAvailableMinutes());
            }
    }

    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response addRecurringInstance(@QueryParam("vacationDefinitionId") Integer vacationDefinitionId,
                                         RecurringInstanceAddBean bean) {
        // Both validations run before any lookup; entitled minutes are then forced to zero, so
        // only the requested entitled days decide the new period.
        vacationDefinitionRestValidator.validateVacationDefinitionExist(vacationDefinitionId);
        vacationInstanceRestValidator.validateAddRecurringInstanceBean(bean);
        bean.setEntitledMinutes(0);
        UserVacationDefinitionModel userVacationDefinitionModel = userVacationDefinitionService.getById(vacationDefinitionId);
        // Only a recurring definition can get another period; the check runs on the loaded
        // definition, after the existence check on its id.
        vacationInstanceRestValidator.validateIsRecurring(userVacationDefinitionModel);
        UserVacationInstanceModel latestVacationInstance = userVacationInstanceService.getLatestForDefinition(userVacationDefinitionModel);
        UserVacationInstanceModel createdModel;
        try {
            // The latest instance is loaded again by its id through the management service, and
            // that copy is what the next-period check and the creation both use.
            UserVacationInstanceModel instanceModel = vacationManagementService.getUserVacationInstanceService().getById(latestVacationInstance.getId());
            daysManagementValidator.validateEntitledDaysNumberNextPeriod(instanceModel, bean.getEntitledDays());
            // The requested days go through doubleValue into BigDecimal.valueOf, so 20 becomes
            // 20.0; the new instance follows the latest one.
            createdModel = recurringVacationTypeService.createNextPeriodInstanceWithDefinedEntitledDays(instanceModel, BigDecimal.valueOf(bean.getEntitledDays().doubleValue()));
            // Success answers 200, not 201, with the new instance and its documents; a
            // VacmanException from the check or the creation becomes a bad request.
            return Response.ok(new UserVacationInstanceResponseBean(createdModel, vacationManagementService.getVacationDocumentService())).build();
        } catch (VacmanException ex) {
            throw new BadRequestRestException(VacationInstancesRestError.ERROR_UPDATING_VACATION_INSTANCE.name(),
                    ex.getMessage());
        }
    }

    @GET
    @Path("/{userName}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class})
    public Response getInstancesInfoByUser(@PathParam(FIELD_USER_NAME) String userName,
                                           @QueryParam(FIELD_START_DATE) String startDate,
                                           @QueryParam(FIELD_END_DATE) String endDate) {
        // Parameter validation runs before the permission check, so a malformed request is
        // rejected even for callers who would fail that check.
        vacationInstanceRestValidator.validateGetInstancesInfoParams(userName, startDate, endDate);
        ApplicationUser loggedUser = jiraAuthenticationContext.getLoggedInUser();
        // String.compareTo is an exact, case-sensitive match, so names that differ only in case,
        // or an anonymous caller, trigger the ADMIN or HR requirement.
        if (loggedUser == null || loggedUser.getName().compareTo(userName) != 0) {
            restPermissionsValidator.validatePermissions(VmGroup.ADMIN, VmGroup.HR);
        }

        ApplicationUser user = vacationManagementService.getUserManager().getUserByName(userName);
        List<UserVacationInstanceResponseBean> beans;
        // Without both dates every instance of the user is returned; otherwise both strings are
        // parsed by DateConverter and the range query is used.
        if (startDate == null && endDate == null) {
            beans = userVacationInstanceService.getInstances(user)
                    .stream()
                    .map(instanceModel -> new UserVacationInstanceResponseBean(instanceModel, vacationDocumentService))
                    .collect(Collectors.toList());
        } else {
            beans = userVacationInstanceService.getInstances(user, DateConverter.stringToLocalDate(startDate),
                    DateConverter.stringToLocalDate(endDate))
                    .stream()
                    .map(instanceModel -> new UserVacationInstanceResponseBean(instanceModel, vacationDocumentService))
                    .collect(Collectors.toList());
        }
        return Response.status(Response.Status.OK).entity(beans).build();
    }
}
