/*
 * Exposes a POST endpoint under /initial-setup that runs the one-time setup from an InitSetupBean
 * holding both a project part and a vacation-type part. The request first passes the resource
 * filters listed on the method. InitialSetupRestValidator then rejects it if the stored
 * configuration is already marked done, or if either part fails its step validation. Only after
 * that does VacmanInitialization perform the setup with the logged-in user, and the
 * ConfigurationBean it returns becomes the JSON response body.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdmin;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.InitSetupBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.rest.validator.InitialSetupRestValidator;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.VacmanInitialization;

@Path("/initial-setup")
@PublicApi
public class InitialSetupRest {

    private final InitialSetupRestValidator initialSetupRestValidator;
    private final VacmanInitialization vacmanInitialization;
    private final JiraAuthenticationContext jiraAuthenticationContext;

    @Inject
    public InitialSetupRest(final InitialSetupRestValidator initialSetupRestValidator,
                            final VacmanInitialization vacmanInitialization,
                            @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext) {
        this.initialSetupRestValidator = initialSetupRestValidator;
        this.vacmanInitialization = vacmanInitialization;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response initialize (final InitSetupBean initSetupBean) {
        // The already-done check runs before the field checks, so a repeat call fails with that
        // error whatever the bean holds. Both checks throw rather than return a result, so
        // reaching the setup call means both passed.
        initialSetupRestValidator.validatePluginNotYetInitialized();
        initialSetupRestValidator.validateInitialSetup(initSetupBean);
        // The logged-in user is read from the authentication context on each request and passed to
        // the setup along with the two parts of the bean.
        final ConfigurationBean configurationBean = vacmanInitialization.doInitialSetup(initSetupBean.getProject(),
                initSetupBean.getVacationType(),jiraAuthenticationContext.getLoggedInUser());

        return Response.ok(configurationBean).build();
    }

}
