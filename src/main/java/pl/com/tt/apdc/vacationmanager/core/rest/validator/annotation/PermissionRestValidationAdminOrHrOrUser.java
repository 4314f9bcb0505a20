/*
 * Jersey resource filter that checks group membership before each request to the resource methods
 * it is attached to. The ADMIN, HR and USERS groups are passed together to validatePermissions.
 * The request goes on unchanged after the check, and responses are not touched. The validator is
 * received through @Context.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation;

import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

import javax.ws.rs.core.Context;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.PermissionsRestValidator;

public class PermissionRestValidationAdminOrHrOrUser implements ResourceFilter {

    private final PermissionsRestValidator permissionsRestValidator;

    public PermissionRestValidationAdminOrHrOrUser(@Context PermissionsRestValidator permissionsRestValidator) {
        this.permissionsRestValidator = permissionsRestValidator;
    }

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return (request) -> {
            // The three groups go to one call, so how the list is matched is decided inside
            // validatePermissions, not here.
            permissionsRestValidator.validatePermissions(VmGroup.ADMIN, VmGroup.HR, VmGroup.USERS);
            return request;
        };
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        // Identity response filter, needed because ResourceFilter must supply both filters.
        return (request, response) -> response;
    }

}
