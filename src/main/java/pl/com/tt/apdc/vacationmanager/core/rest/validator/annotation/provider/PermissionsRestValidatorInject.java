/*
 * Registers the container-managed PermissionsRestValidator with Jersey as a singleton for @Context
 * injection. This is how the filter constructors in the annotation package receive it.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.provider;

import com.sun.jersey.spi.inject.SingletonTypeInjectableProvider;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import pl.com.tt.apdc.vacationmanager.core.rest.validator.PermissionsRestValidator;

@Named
@Provider
public class PermissionsRestValidatorInject extends SingletonTypeInjectableProvider<Context, PermissionsRestValidator> {

    @Inject
    public PermissionsRestValidatorInject(PermissionsRestValidator permissionsRestValidator) {
        // The one instance passed in here is handed to every @Context PermissionsRestValidator
        // injection point.
        super(PermissionsRestValidator.class, permissionsRestValidator);
    }

}
