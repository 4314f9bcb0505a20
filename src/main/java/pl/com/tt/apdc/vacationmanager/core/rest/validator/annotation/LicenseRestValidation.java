/*
 * Jersey resource filter that checks the license before each request to the resource methods it is
 * attached to. The request filter calls validateLicense and then passes the request on. The
 * response filter does nothing. The validator comes in through @Context.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation;

import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

import javax.ws.rs.core.Context;

import pl.com.tt.apdc.vacationmanager.core.rest.validator.PermissionsRestValidator;

public class LicenseRestValidation implements ResourceFilter {

    private final PermissionsRestValidator permissionsRestValidator;

    public LicenseRestValidation(@Context PermissionsRestValidator permissionsRestValidator) {
        this.permissionsRestValidator = permissionsRestValidator;
    }

    @Override
    public ContainerRequestFilter getRequestFilter() {
        // The request goes on only if validateLicense returns normally; an exception from it ends
        // the filter chain for this request.
        return (request) -> {
            permissionsRestValidator.validateLicense();
            return request;
        };
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        // Identity response filter, needed because ResourceFilter must supply both filters.
        return (request, response) -> response;
    }
}
