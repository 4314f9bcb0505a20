package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;

/**
 * This action is designed to control the initial configuration of the component.
 * @see ConfigurationService
 */
public class InitialSetupAction extends ActionSupport {

    private final ConfigurationService configurationService;

    @Inject
    public InitialSetupAction(final ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Checks if the component has been properly configured (if the configuration
     * has been marked as done). If it has been marked, redirects to the
     * VacationManager.ConfigureVacationManager.jspa action. Otherwise the
     * operation returns "success".
     *
     * @return redirection or "success"
     * @throws Exception
     */
    @Override
    protected String doExecute() throws Exception {
        // Once setup is marked done, this action only redirects, so the setup screen is not shown
        // again.
        if (configurationService.getConfiguration().isDone()) {
            return getRedirect("/secure/VacationManager.ConfigureVacationManager.jspa");
        } else {
            return SUCCESS;
        }
    }

    /**
     * Only administrators may view the setup screen; every other user is refused.
     */
    @Override
    public boolean hasPermissionsToView() {
        if (this.isAdmin()) {
            return true;
        }
        return false;
    }

}
