/*
 * Exposes create, partial-update, delete and list operations for holidays nested under one holiday
 * scheme. Every endpoint first passes the license and admin-or-HR resource filters. Each handler
 * runs its validators before touching data and takes the scheme id from the URL rather than from
 * the body. It turns the bean into a model through HolidayDataModel's builder, so the yearly-date
 * rule and the scheme lookup apply. Service Optionals are unwrapped with get() after validation
 * has run, and an empty result would throw NoSuchElementException.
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

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.core.rest.httpmethod.PATCH;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHr;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.validator.HolidayManagementRestValidation;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.validator.HolidaySchemeManagmentRestValidator;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

@Path("/holiday-scheme/{holidayschemeId}/holiday")
@PublicApi
public class HolidayManagementRest {

    private final HolidayDataManagerService holidayDataManagerService;
    private final HolidaySchemeService holidaySchemeService;
    private final HolidayDataService holidayDataService;
    private final HolidayManagementRestValidation holidayManagementRestValidation;
    private final HolidaySchemeManagmentRestValidator holidaySchemeManagmentRestValidator;

    @Inject
    public HolidayManagementRest(HolidayDataManagerService holidayDataManagerService, HolidaySchemeService holidaySchemeService,
                                 HolidayDataService holidayDataService, HolidayManagementRestValidation holidayManagementRestValidation,
                                 HolidaySchemeManagmentRestValidator holidaySchemeManagmentRestValidator) {
        this.holidayDataManagerService = holidayDataManagerService;
        this.holidaySchemeService = holidaySchemeService;
        this.holidayDataService = holidayDataService;
        this.holidayManagementRestValidation = holidayManagementRestValidation;
        this.holidaySchemeManagmentRestValidator = holidaySchemeManagmentRestValidator;
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response createHoliday(@PathParam("holidayschemeId") Integer holidayschemeId, HolidayDataBean holidayDataBean) {

        holidaySchemeManagmentRestValidator.validateHolidaySchemeIdExist(holidayschemeId);

        holidayManagementRestValidation.validateNewHoliday(holidayDataBean);

        holidayManagementRestValidation.validateHolidayInScheme(holidayschemeId, holidayDataBean.getId());

        holidayManagementRestValidation.validateHolidayDescriptionLength(holidayDataBean.getDescription());

        // Overrides any holidaySchemeId in the body, so the holiday is created in the scheme named
        // by the URL.
        holidayDataBean.setHolidaySchemeId(holidayschemeId);

        HolidayDataModel createdHolidayModel = holidayDataManagerService.create(
                new HolidayDataModel.HolidayDataModelBuilder(holidayDataBean, holidaySchemeService)
                        .build()
        ).get();

        return Response.status(Response.Status.CREATED)
                .entity(new HolidayDataBean(createdHolidayModel))
                .build();
    }

    @PATCH
    @Path("/{holidayId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response putHoliday(@PathParam("holidayschemeId") Integer holidayschemeId, @PathParam("holidayId") Integer holidayId, HolidayDataBean holidayDataBean) {

        holidaySchemeManagmentRestValidator.validateHolidaySchemeIdExist(holidayschemeId);

        holidayManagementRestValidation.validateHolidayExist(holidayId);

        holidayManagementRestValidation.validateHolidayDescriptionLength(holidayDataBean.getDescription());

        // Both path ids are set before merging, so the scheme fallback in createUpdatedBean only
        // fires if the path gave null.
        holidayDataBean.setHolidaySchemeId(holidayschemeId);

        holidayDataBean.setId(holidayId);
        holidayDataBean = createUpdatedBean(holidayDataBean);

        // validateNewHoliday checks the merged bean, not the raw body. A patch that sends only a
        // description is therefore validated with the stored date and yearly flag.
        holidayManagementRestValidation.validateNewHoliday(holidayDataBean);

        HolidayDataModel updatedHolidayModel = holidayDataManagerService.put(
                new HolidayDataModel.HolidayDataModelBuilder(holidayDataBean, holidaySchemeService)
                        .build()).get();

        return Response.ok(new HolidayDataBean(updatedHolidayModel)).build();
    }

    @DELETE
    @Path("/{holidayId}")
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response deleteHoliday(@PathParam("holidayschemeId") Integer holidayschemeId, @PathParam("holidayId") Integer holidayId) {
        // Existence is checked before scheme membership. The holiday is then fetched again as a
        // model for the delete call, and success returns 204 with no body.
        holidayManagementRestValidation.validateHolidayExist(holidayId);
        holidayManagementRestValidation.validateHolidayInScheme(holidayschemeId, holidayId);
        holidayDataManagerService.delete(holidayDataService.getById(holidayId).get());
        return Response.noContent().build();
    }

    @GET
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHr.class})
    public Response getHolidaysFromScheme(@PathParam("holidayschemeId") Integer holidaySchemeId) {
        // The scheme is validated first so that the get() below finds it. Every holiday of that
        // scheme is converted to a bean and returned with 200.
        holidaySchemeManagmentRestValidator.validateHolidaySchemeIdExist(holidaySchemeId);
        HolidaySchemeModel holidaySchemeModel = holidaySchemeService.getById(holidaySchemeId).get();
        final List<HolidayDataBean> holidaysBeans = holidayDataService.getAll(holidaySchemeModel)
                .stream()
                .map(HolidayDataBean::new)
                .collect(Collectors.toList());
        return Response.ok()
                .entity(holidaysBeans)
                .build();
    }

    /**
     * Fills gaps in a PATCH body from the stored holiday: a null date, yearly flag or scheme id,
     * or a blank description, is replaced with the old value. For example, a body whose
     * description is "  " keeps the old description, so this path cannot make the description
     * blank. The bean is changed in place and returned.
     */
    private HolidayDataBean createUpdatedBean(HolidayDataBean holidayDataBean) {
        final HolidayDataModel oldHolidayModel = holidayDataService.getById(holidayDataBean.getId()).get();
        if (holidayDataBean.getDate() == null) {
            holidayDataBean.setLocalDate(oldHolidayModel.getDate());
        }
        if (holidayDataBean.getYearly() == null) {
            holidayDataBean.setYearly(oldHolidayModel.getYearly());
        }
        if (StringUtils.isBlank(holidayDataBean.getDescription())) {
            holidayDataBean.setDescription(oldHolidayModel.getDescription());
        }
        if (holidayDataBean.getHolidaySchemeId() == null) {
            holidayDataBean.setHolidaySchemeId(oldHolidayModel.getHolidayScheme().getId());
        }
        return holidayDataBean;
    }
}
