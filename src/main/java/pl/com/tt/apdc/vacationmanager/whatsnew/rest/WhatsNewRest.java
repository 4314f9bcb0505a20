/*
 * Serves the what's-new data over HTTP: a GET on /whats-new asks the injected service to build the
 * bean and returns it serialized as JSON.
 */
package pl.com.tt.apdc.vacationmanager.whatsnew.rest;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.whatsnew.service.WhatsNewService;

@Path("/whats-new")
public class WhatsNewRest {

    private final WhatsNewService whatsNewService;

    @Inject
    public WhatsNewRest(WhatsNewService whatsNewService) {
        this.whatsNewService = whatsNewService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getWhatsNew() {
        // Responds 200 with the service's result whenever the call returns; an exception from the
        // service propagates to the JAX-RS runtime.
        return Response.ok(whatsNewService.generateWhatsNewBean()).build();
    }
}
