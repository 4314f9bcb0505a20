/*
 * Serves the /vacation-definition REST resource, through which callers passing the license and
 * admin-or-HR filters create, list, re-limit and delete a user's vacation definitions. Each
 * endpoint first calls validators that reject bad input by throwing, and only then looks up the
 * vacation type, user or stored definition. It builds or loads a UserVacationDefinitionModel and
 * hands it to services reached through VacationManagementService. Results go back as
 * UserVacationDefinitionBean JSON, with the user manager used to turn user ids back into names.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHr;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.rest.validator.VacationTypeRestValidator;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.usermanagement.rest.validator.UserManagmentRestValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationDefinitionUpdateBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.validator.FreeDaysValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.validator.VacationDefinitionRestValidator;

@Named
@PublicApi
@Path("/vacation-definition")
public class VacationDefinitionRest {

    private final VacationManagementService vacationManagementService;
    /**
     * Resolves a vacation type id to its model once the type's existence has been validated; the
     * returned model decides which bean fields addVacationDefinition reads.
     */
    private final VacationTypeFinder vacationKindFinder;
    /**
     * Turns user names into ApplicationUser objects and is handed to the bean constructors that
     * build the responses.
     */
    private final UserManager userManager;
    private final VacationDefinitionRestValidator vacationDefinitionsRestValidator;
    private final FreeDaysValidator freeDaysValidator;
    private final UserManagmentRestValidator userManagmentRestValidator;
    private final VacationTypeRestValidator vacationKindRestValidator;

    @Inject
    public VacationDefinitionRest(VacationManagementService vacationManagementService, VacationTypeFinder vacationKindFinder,
                                  @ComponentImport UserManager userManager, VacationDefinitionRestValidator vacationDefinitionsRestValidator,
                                  FreeDaysValidator freeDaysValidator, UserManagmentRestValidator userManagmentRestValidator,
                                  VacationTypeRestValidator vacationKindRestValidator) {
        this.vacationManagementService = vacationManagementService;
        this.vacationKindFinder = vacationKindFinder;
        this.userManager = userManager;
        this.vacationDefinitionsRestValidator = vacationDefinitionsRestValidator;
        this.freeDaysValidator = freeDaysValidator;
        this.userManagmentRestValidator = userManagmentRestValidator;
        this.vacationKindRestValidator = vacationKindRestValidator;
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response addVacationDefinition(UserVacationDefinitionBean userVacationDefinitionBean) {
        // The two existence checks must come first, because the type and user found just below are
        // dereferenced without any null check.
        vacationKindRestValidator.validateVacationTypeExist(userVacationDefinitionBean.getVacationTypeId());
        userManagmentRestValidator.validateUserExistByUserNameField(userVacationDefinitionBean.getUserName());
        VacationTypeModel vacationKindModel = vacationKindFinder.getById(userVacationDefinitionBean.getVacationTypeId());
        // Checks the incoming bean against the settings of the resolved type, so the type has to
        // be loaded before this call.
        vacationDefinitionsRestValidator.validateUserVacationDefinitionBean(userVacationDefinitionBean, vacationKindModel);
        ApplicationUser user = userManager.getUserByName(userVacationDefinitionBean.getUserName());
        // Needs the resolved user, so it can only run after the name lookup on the previous line.
        vacationDefinitionsRestValidator.validateUserHasNoDefinitionForRecurringVacationKind(user, vacationKindModel);
        // The requested limit is checked only for types that carry a day limit; for other types
        // getDayLimit is never read, so it may be absent.
        if(vacationKindModel.isHasDayLimit()) {
            vacationDefinitionsRestValidator.validateAddedDays(userVacationDefinitionBean.getDayLimit(), vacationKindModel.getVacationDocumentPeriodType());
        }

        // The start date is always taken from the request; the end date and the limit below are
        // copied only when the type supports them.
        UserVacationDefinitionModel.UserVacationDefinitionModelBuilder builder = UserVacationDefinitionModel.builder()
                .userId(user.getId())
                .vacationTypeModel(vacationKindModel)
                .startDate(userVacationDefinitionBean.getStartLocalDate());
        if (vacationKindModel.isHasEndDate()) {
            // For a type without an end date, any end date the client sent is dropped and the
            // builder's default stays in place.
            builder.endDate(userVacationDefinitionBean.getEndLocalDate());
        }
        if (vacationKindModel.isHasDayLimit()){
            // BigDecimal.valueOf(double) goes through Double.toString, so a limit of 26 is stored
            // as 26.0 with scale 1.
            builder.dayLimit(BigDecimal.valueOf(userVacationDefinitionBean.getDayLimit().doubleValue()));
        } else {
            builder.dayLimit(BigDecimal.ZERO);
        }

        UserVacationDefinitionModel model = builder.build();
        // The one-time check runs on the fully built model, after dates and limit are fixed, and
        // before anything is persisted. It gets the model's limit, which is zero for a type without one.
        if (vacationKindModel.getKindType() == VacationKindType.ONE_TIME) {
            freeDaysValidator.validateEntitledDaysToValidThroughOneTimeAddVacationDefinition(model, model.getDayLimit().doubleValue());
        }
        // The returned model, not the one built here, feeds the response, so values set during
        // persistence reach the client.
        UserVacationDefinitionModel createdDefinitionModel = vacationManagementService.getUserVacationManager()
                .addVacationDefinitionToUser(model);

        UserVacationDefinitionBean createdDefinitionBean = new UserVacationDefinitionBean(createdDefinitionModel, userManager);
        // Replies 201 Created with the stored definition in the body.
        return Response.status(Response.Status.CREATED).entity(createdDefinitionBean).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{userName}")
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response getVacationDefinitions(@PathParam("userName") String userName,
                                             @QueryParam("vacationTypeId") Integer vacationTypeId) {
        // The user must exist before the name lookup, because user.getId() is called later on the
        // result.
        userManagmentRestValidator.validateUserExistByUserNameParam(userName);
        ApplicationUser user = userManager.getUserByName(userName);
        // The type filter is optional; its existence is validated only when the query parameter is
        // present.
        if (vacationTypeId != null) {
            vacationKindRestValidator.validateVacationTypeExist(vacationTypeId);
            return getVacationDefinitionWithIdForUser(user, vacationTypeId);
        }
        return getAllVacationDefinitionForUser(user);
    }

    /**
     * Lists only the user's definitions of the given type; an empty result still gives 200 with an
     * empty JSON array.
     */
    protected Response getVacationDefinitionWithIdForUser(ApplicationUser user, Integer vacationTypeId) {
        List<UserVacationDefinitionBean> userVacationDefinitionBeans = vacationManagementService.getUserVacationDefinitionService()
                .getByUserAndVacationKind(user, vacationTypeId)
                .stream()
                .map( userVacationDefinitionModel -> new UserVacationDefinitionBean(userVacationDefinitionModel, userManager))
                .collect(Collectors.toList());
        return Response.status(Response.Status.OK).entity(userVacationDefinitionBeans).build();
    }

    /**
     * Lists every definition of the user, looked up by user id, with the same mapping and 200
     * status as the filtered variant.
     */
    protected Response getAllVacationDefinitionForUser(ApplicationUser user) {
        List<UserVacationDefinitionBean> userVacationDefinitionBeans = vacationManagementService.getUserVacationDefinitionService()
                .getAllByUserId(user.getId())
                .stream()
                .map(userVacationDefinitionModel -> new UserVacationDefinitionBean(userVacationDefinitionModel, userManager))
                .collect(Collectors.toList());
        return Response.status(Response.Status.OK).entity(userVacationDefinitionBeans).build();
    }

    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/{vacationDefinitionId}")
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response updateRecurringVacationDefinition(@PathParam("vacationDefinitionId") Integer vacationDefinitionId,
                                                        VacationDefinitionUpdateBean vacationDefinitionUpdateBean) throws VacmanException {
        // Rejects an unknown id, an invalid limit and a non-recurring definition, in that order,
        // before anything is loaded or changed.
        vacationDefinitionsRestValidator.validateVacationDefinitionExist(vacationDefinitionId);
        vacationDefinitionsRestValidator.validateDayLimit(vacationDefinitionUpdateBean);
        vacationDefinitionsRestValidator.validateIsRecurringVacation(vacationDefinitionId);
        UserVacationDefinitionModel userVacationDefinitionModel = vacationManagementService.getUserVacationDefinitionService().getById(vacationDefinitionId);
        // The stored definition supplies every field except the day limit, so the day limit is the
        // only value a client can change through this call.
        UserVacationDefinitionBean userVacationDefinitionBean = new UserVacationDefinitionBean(userVacationDefinitionModel);
        userVacationDefinitionBean.setDayLimit(vacationDefinitionUpdateBean.getDayLimit());
        UserVacationDefinitionBean updatedDefinition = vacationManagementService.updateDefinition(userVacationDefinitionBean);
        // The bean was built without the user manager, so the user name is filled in here from the
        // updated definition's user id before it is returned.
        updatedDefinition.setUserName(userManager.getUserById(updatedDefinition.getUserId()).get().getName());
        return Response.ok().entity(updatedDefinition).build();
    }

    @DELETE
    @Path("/{vacationDefinitionId}")
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response deleteVacationDefinition(@PathParam("vacationDefinitionId") Integer vacationDefinitionId) {
        // Existence is validated first because the loaded model goes straight into the cascade
        // delete without a null check.
        vacationDefinitionsRestValidator.validateVacationDefinitionExist(vacationDefinitionId);
        UserVacationDefinitionModel oldVacationDefinitionModel = vacationManagementService.getUserVacationDefinitionService()
                .getById(vacationDefinitionId);
        // Removes the definition together with its related issues, then answers 204 with no body.
        vacationManagementService.getUserVacationDefinitionService().deleteCascadeWithIssues(oldVacationDefinitionModel);
        return Response.status(Response.Status.NO_CONTENT).build();
    }
}
