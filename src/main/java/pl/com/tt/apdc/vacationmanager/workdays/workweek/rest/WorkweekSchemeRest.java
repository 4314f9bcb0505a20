/*
 * Exposes workweek schemes over REST under /workweek-scheme: create, partial update, delete and
 * read by id, plus a query endpoint that lists every scheme or returns one user's scheme or work
 * minutes for one date. Each endpoint runs behind a license filter and a permission filter, and
 * the query endpoint uses a broader permission filter (AdminOrHrOrUser) than the others. Each
 * handler calls the validator first; a failed check throws, which stops the handler before any
 * service call. Writes go through WorkweekSchemeManagerService, reads through
 * WorkweekSchemeService, and responses wrap models in WorkweekSchemeBean. For PATCH, the private
 * helpers merge the request with the stored scheme before validation, so a partial body becomes a
 * full one.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.core.rest.httpmethod.PATCH;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHr;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHrOrUser;
import pl.com.tt.apdc.vacationmanager.usermanagement.rest.validator.UserManagmentRestValidator;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserWorkdayMinutesBean;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeUpdateBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.rest.validator.WorkweekSchemeRestValidator;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Path(value = "/workweek-scheme")
@PublicApi
public class WorkweekSchemeRest {

    private final VacmanUserService vacmanUserService;
    private final UserManager userManager;
    private final WorkweekSchemeService workweekSchemeService;
    private final WorkweekSchemeManagerService workweekSchemeManagerService;
    private final WorkweekSchemeRestValidator workweekSchemeRestValidator;
    private final UserManagmentRestValidator userManagmentRestValidator;

    @Inject
    public WorkweekSchemeRest(VacmanUserService vacmanUserService,
                              @ComponentImport UserManager userManager,
                              WorkweekSchemeService workweekSchemeService,
                              WorkweekSchemeManagerService workweekSchemeManagerService,
                              WorkweekSchemeRestValidator workweekSchemeRestValidator,
                              UserManagmentRestValidator userManagmentRestValidator) {
        this.vacmanUserService = vacmanUserService;
        this.userManager = userManager;
        this.workweekSchemeService = workweekSchemeService;
        this.workweekSchemeManagerService = workweekSchemeManagerService;
        this.workweekSchemeRestValidator = workweekSchemeRestValidator;
        this.userManagmentRestValidator = userManagmentRestValidator;
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response createWorkweekScheme(WorkweekSchemeBean schemeBean) {
        // Name problems are raised here at once as a single error: a blank name first, then a name
        // already taken. A long but free name passes this check, so the later call can still
        // report it as too long, together with any type and minutes errors.
        workweekSchemeRestValidator.validateWorkweekSchemeNotExist(schemeBean.getName());
        workweekSchemeRestValidator.validateNewWorkweekScheme(schemeBean);
        WorkweekSchemeModel createdSchemeModel = workweekSchemeManagerService.create(schemeBean);
        // The body is built from the model returned by create rather than from the request, so it
        // shows what was stored.
        return Response.status(Response.Status.CREATED).entity(new WorkweekSchemeBean(createdSchemeModel)).build();
    }

    /**
     * Applies a partial update: fields left out of the body keep their stored values.
     */
    @PATCH
    @Path("/{workweekschemeid}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response updateWorkweekScheme(@PathParam("workweekschemeid") Integer workweekSchemeId, WorkweekSchemeUpdateBean schemeBean) {
        workweekSchemeRestValidator.validateWorkweekSchemeExist(workweekSchemeId);
        // The id comes from the path, not the body. It must be set before the merge below, because
        // the merge loads the stored scheme by this id.
        schemeBean.setId(workweekSchemeId);
        // Merging runs before validation because validateUpdatedWorkweekSchemeFields calls
        // getName().length() and needs every field filled. A WorkweekSchemeUpdateBean is passed
        // where a WorkweekSchemeBean is expected, so it must be a subtype of it.
        populateMissingFieldsFromExistingWorkweekScheme(schemeBean);
        workweekSchemeRestValidator.validateUpdatedWorkweekSchemeFields(schemeBean);
        WorkweekSchemeModel updatedWorkweekSchemeModel = workweekSchemeManagerService.update(schemeBean);
        return Response.status(Response.Status.OK).entity(new WorkweekSchemeBean(updatedWorkweekSchemeModel)).build();
    }

    @DELETE
    @Path("/{workweekschemeid}")
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response deleteWorkweekScheme(@PathParam("workweekschemeid") Integer workweekSchemeId) {
        workweekSchemeRestValidator.validateWorkweekSchemeExist(workweekSchemeId);
        // The scheme set as default in the configuration cannot be deleted. This check runs after
        // the existence check, so an unknown id gets the not-found error.
        workweekSchemeRestValidator.validateWorkweekSchemeNotDefault(workweekSchemeId);
        // get() depends on the existence check above. Without it, an unknown id would throw
        // NoSuchElementException instead of the not-found error.
        workweekSchemeManagerService.delete(workweekSchemeService.getById(workweekSchemeId).get());
        return Response.status(Response.Status.NO_CONTENT).build();
    }

    @GET
    @Path("/{workweekschemeid}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response getWorkweekSchemeInfo(@PathParam("workweekschemeid") Integer workweekSchemeId) {
        workweekSchemeRestValidator.validateWorkweekSchemeExist(workweekSchemeId);
        // As in delete, get() relies on the existence check just before it.
        WorkweekSchemeModel workweekSchemeModel = workweekSchemeService.getById(workweekSchemeId).get();
        return Response.status(Response.Status.OK).entity(new WorkweekSchemeBean(workweekSchemeModel)).build();
    }

    /**
     * Picks a result by which query parameters are set. With neither, it returns every scheme;
     * with userName alone, that user's whole scheme; with userName and date, that user's work
     * minutes for the date's weekday.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHrOrUser.class})
    public Response getWorkweekScheme(@QueryParam("userName") String userName, @QueryParam("date") String dateTimeString) {
        if (userName == null && dateTimeString == null) {
            return getWorkweekSchemes();
        }
        // The user check runs before getUserByName, so the user is expected to exist when its id
        // is read below.
        userManagmentRestValidator.validateUserExistByUserNameParam(userName);
        ApplicationUser user = userManager.getUserByName(userName);
        VacmanUserModel vacmanUser = vacmanUserService.getByUserId(user.getId());
        if (dateTimeString == null) {
            return getWorkweekSchemeForUser(vacmanUser);
        } else {
            return getWorkweekSchemeForUserForDay(vacmanUser, dateTimeString);
        }
    }


    private Response getWorkweekSchemeForUser(VacmanUserModel vacmanUser) {
        WorkweekSchemeBean bean = new WorkweekSchemeBean(vacmanUser.getWorkweekScheme());
        return Response.ok(bean).build();
    }

    private Response getWorkweekSchemeForUserForDay(VacmanUserModel vacmanUser, String dateTimeString) {
        // The date is validated first because the validator rejects exactly the strings for which
        // stringToLocalDate yields null, and date.getDayOfWeek() would otherwise fail on null.
        workweekSchemeRestValidator.validateDate(dateTimeString);
        LocalDate date = DateConverter.stringToLocalDate(dateTimeString);
        // Only the weekday of the date is used. For any date on a Wednesday, the result is the
        // scheme's minutes for WEDNESDAY, whatever the week.
        int workMinutesForDay = vacmanUser.getWorkweekScheme().getWorkMinutes(date.getDayOfWeek());
        // The response echoes the date string as sent, not the parsed LocalDate.
        UserWorkdayMinutesBean bean = UserWorkdayMinutesBean.builder()
                .userId(vacmanUser.getUser().getId())
                .date(dateTimeString)
                .workMinutes(workMinutesForDay)
                .build();
        return Response.ok(bean).build();
    }

    /**
     * Maps every stored scheme to a bean; with no schemes stored the body is an empty list.
     */
    private Response getWorkweekSchemes() {
        List<WorkweekSchemeBean> workweekSchemeBeans = workweekSchemeService.getAll().stream().map(WorkweekSchemeBean::new).collect(Collectors.toList());
        return Response.ok(workweekSchemeBeans).build();
    }

    /**
     * Fills the gaps of a PATCH body from the stored scheme with the same id. It changes the given
     * bean in place and returns that same bean.
     */
    private WorkweekSchemeBean populateMissingFieldsFromExistingWorkweekScheme(WorkweekSchemeBean workweekSchemeBean) {
        WorkweekSchemeModel oldWorkweekModel = workweekSchemeService.getById(workweekSchemeBean.getId()).get();

        // A blank name counts as missing, so PATCH cannot set a blank name; the stored one is
        // kept.
        if (StringUtils.isBlank(workweekSchemeBean.getName())) {
            workweekSchemeBean.setName(oldWorkweekModel.getName());
        }
        if (workweekSchemeBean.getType() == null) {
            workweekSchemeBean.setType(oldWorkweekModel.getType());
        }
        if (workweekSchemeBean.getWorkweekMinutes() == null) {
            workweekSchemeBean.setWorkweekMinutes(oldWorkweekModel.getWorkweekMinutes());
        } else {
            // A map with all seven days is kept as sent, even if some values are null, which the
            // validator then reports as MINUTES_EMPTY. A shorter map is merged with the stored
            // days.
            if (workweekSchemeBean.getWorkweekMinutes().keySet().size() < 7) {
                fillEmptyDays(workweekSchemeBean);
            }
        }
        return workweekSchemeBean;
    }

    /**
     * Merges the sent days over the stored ones. For stored MONDAY to SUNDAY at 480 and a body of
     * {MONDAY: 300}, the bean ends with MONDAY at 300 and the other six days at 480.
     */
    private WorkweekSchemeBean fillEmptyDays(WorkweekSchemeBean workweekSchemeBean) {
        WorkweekSchemeModel oldWorkweekModel = workweekSchemeService.getById(workweekSchemeBean.getId()).get();
        Map<DayOfWeek, Integer> oldValues = oldWorkweekModel.getWorkweekMinutes();
        Map<DayOfWeek, Integer> updatedValues = workweekSchemeBean.getWorkweekMinutes();

        // putAll lets the sent values win. A null sent for a day replaces the stored value and is
        // later caught as MINUTES_EMPTY.
        oldValues.putAll(updatedValues);
        workweekSchemeBean.setWorkweekMinutes(oldValues);
        return workweekSchemeBean;
    }

}
