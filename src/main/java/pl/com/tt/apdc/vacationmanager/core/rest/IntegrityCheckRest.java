/*
 * Exposes the integrity checks over REST under /integrity: a GET lists every available check task,
 * and a POST runs the chosen ones and returns their results as JSON. Both delegate directly to
 * IntegrityCheckService.
 */
package pl.com.tt.apdc.vacationmanager.core.rest;

import com.sun.jersey.spi.container.ResourceFilters;

import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.integrity.IntegrityCheckService;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckAndFixResponseBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResponseBean;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdmin;

@Path("/integrity")
public class IntegrityCheckRest {

    private final IntegrityCheckService integrityCheckService;

    @Inject
    public IntegrityCheckRest(
            IntegrityCheckService integrityCheckService) {
        this.integrityCheckService = integrityCheckService;
    }

    /**
     * Listing carries no resource filters, unlike execution, so it is not gated by the license or
     * admin permission checks.
     */
    @GET
    @Path("/tasks")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllIntegrityCheckTasks() {
        IntegrityCheckResponseBean integrityCheckResponseBean =
                integrityCheckService.getAllIntegrityCheckTasks();

        return Response.ok(integrityCheckResponseBean).build();
    }

    /**
     * License and admin permission filters apply before this runs. Check keys come as repeated
     * query parameters; for example, ?tasks=a&tasks=b selects tasks a and b. JAX-RS gives an empty
     * list when none are sent, so nothing runs.
     */
    @POST
    @Path("/tasks/execute")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response performIntegrityCheckTasks(@QueryParam("tasks") List<String> tasks) {

        IntegrityCheckAndFixResponseBean integrityCheckResponseBean =
                integrityCheckService.checkAndFixIntegrityIssues(tasks);
        return Response.ok(integrityCheckResponseBean).build();
    }
}
