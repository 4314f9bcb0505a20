/*
 * Lets each part of the initial setup be checked on its own, through two POST endpoints under
 * /initial-setup/validation. They call the same project and vacation-type validators that
 * InitialSetupRestValidator combines for the full setup. Neither endpoint changes anything. A
 * valid body yields 204 No Content, and an invalid one ends in whatever exception the validator
 * throws. Unlike the setup endpoint, neither endpoint checks whether setup is already done.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.rest;

import com.sun.jersey.spi.container.ResourceFilters;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdmin;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.ProjectBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.rest.validator.ProjectStepRestValidator;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.rest.validator.VacationTypeCreateRestValidator;

@Path("/initial-setup/validation")
public class ValidationRest {

    private final ProjectStepRestValidator projectStepRestValidator;
    private final VacationTypeCreateRestValidator vacationTypeStepRestValidator;

    @Inject
    public ValidationRest(final ProjectStepRestValidator projectStepRestValidator,
                          final VacationTypeCreateRestValidator vacationTypeStepRestValidator) {
        this.projectStepRestValidator = projectStepRestValidator;
        this.vacationTypeStepRestValidator = vacationTypeStepRestValidator;
    }

    @POST
    @Path("/project-step")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response validateProjectStep (final ProjectBean projectBean) {
        // This call throws on any failure, so reaching the return means both the project fields
        // and the HR group passed.
        projectStepRestValidator.validateProjectStep(projectBean);
        // Produces declares JSON, but a passed check returns an empty 204 response.
        return Response.noContent().build();
    }

    @POST
    @Path("/vacation-type-step")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response validateVacationTypeStep (final VacationTypeCreateBean vacationTypeCreateBean) {
        // The bean is handed straight to the create validator, so this step applies the same
        // checks as that validator's create path.
        vacationTypeStepRestValidator.validateVacationTypeCreate(vacationTypeCreateBean);
        return Response.noContent().build();
    }
}
