/*
 * Entry point for the configure button: it redirects to the initial setup wizard until the stored
 * configuration is marked done, and to the main configuration page once it is.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.web.action.JiraWebActionSupport;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

public class ConfigureButtonAction extends JiraWebActionSupport {

    private final ConfigurationService configurationService;

    @Inject
    public ConfigureButtonAction(final ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Check if Vacation Manager is already configured
     */
    @Override
    public String doDefault() throws Exception {
        // An unfinished configuration sends the admin through initial setup first.
        if (!configurationService.getConfiguration().isDone()) {
            return getRedirect("/secure/VacationManager.InitialSetup.jspa");
        } else {
            return getRedirect("/secure/VacationManager.ConfigureVacationManager.jspa");
        }
    }

    @Override
    public String doExecute() throws Exception {
        return getRedirect("/secure/VacationManager.ConfigureVacationManager.jspa");
    }

}
