/*
 * Exposes REST endpoints under /vacman-user that bulk-assign a holiday or workweek scheme to
 * users, list a user's supervisors, and list all users holding a team role. Each bulk endpoint
 * first resolves the scheme by id, replying 400 with one error if it is missing. It then pushes
 * every user name through Jira user lookup, vacation-user lookup, a rebuilt model carrying the new
 * scheme, and an update. The response echoes the request bean with its names cut down to those
 * actually updated. All fields are final and set once by the constructor, so requests share no
 * mutable state.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.rest;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.PermissionsRestValidator;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.UserRestValidator;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHr;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean.ApplicationUserBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean.UsersSchemeBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean.UsersSupervisorsBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Path("/vacman-user")
public class VacmanUserRest {

    private static final String PATH_PARAM_USER_NAME = "userName";

    private final I18nHelper i18nHelper;
    private final VacmanUserService vacmanUserService;
    private final HolidaySchemeService holidaySchemeService;
    private final WorkweekSchemeService workweekSchemeService;
    private final UserManager userManager;
    private final TeamService teamService;

    private final PermissionsRestValidator permissionsRestValidator;
    private final UserRestValidator userRestValidator;

    @Inject
    public VacmanUserRest(@ComponentImport I18nHelper i18nHelper, VacmanUserService vacmanUserService,
            HolidaySchemeService holidaySchemeService, WorkweekSchemeService workweekSchemeService,
            @ComponentImport UserManager userManager, TeamService teamService,
            PermissionsRestValidator permissionsRestValidator, UserRestValidator userRestValidator) {
        this.i18nHelper = i18nHelper;
        this.vacmanUserService = vacmanUserService;
        this.holidaySchemeService = holidaySchemeService;
        this.workweekSchemeService = workweekSchemeService;
        this.userManager = userManager;
        this.teamService = teamService;
        this.permissionsRestValidator = permissionsRestValidator;
        this.userRestValidator = userRestValidator;
    }

    @PUT
    @Path("/holidays/bulk")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response assignHolidayScheme(UsersSchemeBean usersSchemeBean) {
        try {
            // An unknown scheme id raises a VacmanException whose localized message includes the
            // id; the catch below turns it into a 400 before any user is touched.
            HolidaySchemeModel newHolidayScheme = holidaySchemeService.getById(usersSchemeBean.getSchemeId())
                    .orElseThrow(() -> new VacmanException(i18nHelper
                            .getText("vacationmanager.rest.manage.users.bulk.assign.holiday.scheme.error.no.calendar"
                                    , usersSchemeBean.getSchemeId())));
            // A name is dropped without error if it has no Jira user, no vacation-user record, or
            // its update returns empty. For example, ["a","b","c"] where "b" is unknown yields
            // only a and c. Order is kept, and a duplicated name is updated and listed twice.
            List<VacmanUserModel> updatedUsers = usersSchemeBean.getUserNames()
                    .stream()
                    .map(userName -> userManager.getUserByName(userName))
                    .filter(Objects::nonNull)
                    .map(applicationUser -> vacmanUserService.getByUser(applicationUser))
                    .filter(Objects::nonNull)
                    .map(vacmanUser -> VacmanUserModel.builder(vacmanUser)
                            .holidayScheme(newHolidayScheme)
                            .build())
                    .map(updatedVacmanUser -> vacmanUserService.update(updatedVacmanUser).orElse(null))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // Only userNames is replaced; schemeId comes back exactly as sent, so the caller can
            // compare the returned names with what it requested.
            usersSchemeBean.setUserNames(updatedUsers.stream().map(vacmanUser -> vacmanUser.getUser().getName()).collect(Collectors.toList()));
            return Response.ok(usersSchemeBean)
                    .build();
        } catch (VacmanException ve) {
            // The message is sent as a single error of type "0".
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(new ErrorContainerBean().add(0, ve.getMessage()))
                    .build();
        }
    }

    @PUT
    @Path("/workweek/bulk")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response assignWorkweekScheme(UsersSchemeBean usersSchemeBean) {
        try {
            WorkweekSchemeModel newWorkweekSchemeModel = workweekSchemeService.getById(usersSchemeBean.getSchemeId())
                    .orElseThrow(() -> new VacmanException(i18nHelper
                            .getText("vacationmanager.rest.manage.users.bulk.assign.workweek.scheme.error.no.scheme"
                                    , usersSchemeBean.getSchemeId())));
            // Same pipeline as the holiday assignment, except that only the workweek scheme is
            // replaced on each rebuilt model.
            List<VacmanUserModel> updatedUsers = usersSchemeBean.getUserNames()
                    .stream()
                    .map(userName -> userManager.getUserByName(userName))
                    .filter(Objects::nonNull)
                    .map(applicationUser -> vacmanUserService.getByUser(applicationUser))
                    .filter(Objects::nonNull)
                    .map(vacmanUser -> VacmanUserModel.builder(vacmanUser)
                            .workweekScheme(newWorkweekSchemeModel)
                            .build())
                    .map(updatedVacmanUser -> vacmanUserService.update(updatedVacmanUser).orElse(null))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            usersSchemeBean.setUserNames(updatedUsers.stream().map(vacmanUser -> vacmanUser.getUser().getName()).collect(Collectors.toList()));
            return Response.ok(usersSchemeBean)
                    .build();
        } catch (VacmanException ve) {
            // Uses the same single-error 400 shape as the holiday endpoint, so clients can handle
            // both failures alike.
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(new ErrorContainerBean().add(0, ve.getMessage()))
                    .build();
        }
    }

    @GET
    @Path("/{" + PATH_PARAM_USER_NAME + "}/supervisors")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class})
    public Response getSupervisorsForUser(@PathParam(PATH_PARAM_USER_NAME) String userName) {

        // Both checks run before any lookup: permission first, then existence. The getUserByName
        // call below relies on these having passed, since it does no null check of its own.
        this.permissionsRestValidator.validateUserIsHrAdminOrCurrentlyLogged(userName);
        this.userRestValidator.validateUserExists(PATH_PARAM_USER_NAME, userName);

        ApplicationUser user = userManager.getUserByName(userName);
        UsersSupervisorsBean userSupervisors = new UsersSupervisorsBean();

        userSupervisors.setUser(userName);
        // Each supervisor returned by the team service becomes an ApplicationUserBean, in the
        // order the service gives.
        userSupervisors.setSupervisors(teamService.getSupervisorsForUser(user)
                .stream().map(this::applicationUserToBean).collect(Collectors.toList()));

        return Response.ok(userSupervisors)
                .build();
    }

    @GET
    @Path("/team-role/{teamRole}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response getAllUserWithRole(@PathParam("teamRole") TeamRole teamRole) {
        // JAX-RS converts the teamRole path segment to the TeamRole enum before this runs. The map
        // is keyed by bean id, and Collectors.toMap throws IllegalStateException if two beans
        // share an id.
        Map<Long, ApplicationUserBean> usersBean = teamService.getAllUsersWithRole(teamRole).stream()
                .map(this::applicationUserToBean).collect(Collectors.toMap(ApplicationUserBean::getId, Function.identity()));
        return Response.ok(usersBean).build();
    }

    /**
     * The one conversion shared by both GET endpoints, so supervisors and role members serialize
     * the same way.
     */
    private ApplicationUserBean applicationUserToBean(ApplicationUser applicationUser) {
        return new ApplicationUserBean(applicationUser);
    }
}
