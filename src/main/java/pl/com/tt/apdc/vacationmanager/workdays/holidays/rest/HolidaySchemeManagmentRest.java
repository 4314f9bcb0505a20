/*
 * Exposes listing, creation, partial update and deletion of holiday schemes under /holiday-scheme.
 * Every endpoint is gated by the license and admin-or-HR resource filters. Writes pass through
 * HolidaySchemeManagmentRestValidator, then build a HolidaySchemeModel from the bean and hand it
 * to HolidaySchemeManagerService. Reads go through HolidaySchemeService. Names are stored trimmed,
 * and on update the uniqueness and length checks run only after missing fields are filled and the
 * name is trimmed.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.rest;

import com.atlassian.annotations.PublicApi;
import com.sun.jersey.spi.container.ResourceFilters;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.rest.httpmethod.PATCH;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHr;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.validator.HolidaySchemeManagmentRestValidator;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

@Path("/holiday-scheme")
@PublicApi
public class HolidaySchemeManagmentRest {

    private final HolidaySchemeManagerService holidaySchemeManagerService;
    private final HolidaySchemeService holidaySchemeService;
    private final HolidaySchemeManagmentRestValidator holidaySchemeManagmentRestValidator;

    @Inject
    public HolidaySchemeManagmentRest(HolidaySchemeManagerService holidaySchemeManagerService, HolidaySchemeService holidaySchemeService,
                                      HolidaySchemeManagmentRestValidator holidaySchemeManagmentRestValidator) {
        this.holidaySchemeManagerService = holidaySchemeManagerService;
        this.holidaySchemeService = holidaySchemeService;
        this.holidaySchemeManagmentRestValidator = holidaySchemeManagmentRestValidator;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response getAllHolidaySchemes() {
        final List<HolidaySchemeBean> holidaySchemeBeans = holidaySchemeService.getAll()
                .stream()
                .map(model -> new HolidaySchemeBean(model))
                .collect(Collectors.toList());
        return Response.ok()
                .entity(holidaySchemeBeans)
                .build();
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response createNewHolidayScheme(HolidaySchemeBean holidaySchemeBean) {
        // The validator trims the name itself, so " A " and "A" are compared and measured alike.
        holidaySchemeManagmentRestValidator.validateHolidaySchemeNameNotEmpty(holidaySchemeBean);
        holidaySchemeManagmentRestValidator.validateHolidaySchemeNameNotExist(holidaySchemeBean);
        holidaySchemeManagmentRestValidator.validateHolidaySchemeNameLength(holidaySchemeBean);

        // The stored name is trimmed, so " Office " is saved as "Office". The response is 201 with
        // the model the service returns.
        holidaySchemeBean.setName(holidaySchemeBean.getName().trim());
        HolidaySchemeModel holidaySchemeModel = holidaySchemeManagerService.create(
                HolidaySchemeModel.builder(holidaySchemeBean)
                        .build()
        );
        return Response.status(Response.Status.CREATED)
                .entity(new HolidaySchemeBean(holidaySchemeModel))
                .build();
    }

    @PATCH
    @Path("/{holidaySchemeId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response updateHolidayScheme(@PathParam("holidaySchemeId") Integer schemeId, HolidaySchemeBean holidaySchemeBean) {
        holidaySchemeManagmentRestValidator.validateHolidaySchemeIdExist(schemeId);
        holidaySchemeManagmentRestValidator.validateUpdatedHolidaySchemeNameNotEmpty(holidaySchemeBean);
        // The path id overrides any id in the body, and the merge step below reads the stored
        // scheme by this id.
        holidaySchemeBean.setId(schemeId);

        holidaySchemeBean = populateMissingFieldsFromExistingHolidayScheme(holidaySchemeBean);

        // Uniqueness and length are checked on the merged, trimmed name. For example, a body name
        // " Team " is checked as "Team", and a missing name is checked as the currently stored
        // one.
        holidaySchemeManagmentRestValidator.validateUpdatedHolidaySchemeNameNotExist(holidaySchemeBean);
        holidaySchemeManagmentRestValidator.validateHolidaySchemeNameLength(holidaySchemeBean);

        HolidaySchemeModel holidaySchemeModel = holidaySchemeManagerService.update(
                HolidaySchemeModel.builder(holidaySchemeBean)
                        .build()
        );
        return Response.ok(new HolidaySchemeBean(holidaySchemeModel)).build();
    }

    /**
     * Only the name is merged: a null name keeps the stored one, and any other value is trimmed.
     * Other fields in the bean are left as sent.
     */
    private HolidaySchemeBean populateMissingFieldsFromExistingHolidayScheme(HolidaySchemeBean holidaySchemeBean) {
        HolidaySchemeModel oldHolidayScheme = holidaySchemeService.getById(holidaySchemeBean.getId()).get();
        if (holidaySchemeBean.getName() == null) {
            holidaySchemeBean.setName(oldHolidayScheme.getName());
        } else {
            holidaySchemeBean.setName(holidaySchemeBean.getName().trim());
        }
        return holidaySchemeBean;
    }

    @DELETE
    @Path("/{holidaySchemeId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response deleteHolidayScheme(@PathParam("holidaySchemeId") Integer holidaySchemeId) {
        // The default scheme cannot be removed. After both checks the scheme is loaded as a model
        // and passed to the manager service, and 204 is returned with no body.
        holidaySchemeManagmentRestValidator.validateHolidaySchemeIdExist(holidaySchemeId);
        holidaySchemeManagmentRestValidator.validateHolidaySchemeNotDefault(holidaySchemeId);
        final HolidaySchemeModel holidaySchemeModel = holidaySchemeService.getById(holidaySchemeId).get();
        holidaySchemeManagerService.delete(holidaySchemeModel);
        return Response.status(Response.Status.NO_CONTENT).build();
    }
}
