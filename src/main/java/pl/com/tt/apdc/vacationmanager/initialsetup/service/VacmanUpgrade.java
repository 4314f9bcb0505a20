/*
 * Runs pending Jira configuration update tasks after initial setup has been recorded. doUpgrade
 * first returns quietly if no stored configuration exists or it is not marked done. It then
 * returns with a log line if no user is logged in. Only when both checks pass does it hand off to
 * JiraConfigUpdateService.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.upgrade.JiraConfigUpdateService;

@Named
public class VacmanUpgrade {

    private static final Logger log = LoggerFactory.getLogger(VacmanUpgrade.class);

    private final ConfigurationService configurationService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final JiraConfigUpdateService jiraConfigUpdateService;

    @Inject
    public VacmanUpgrade(final ConfigurationService configurationService,
                         @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
                         final JiraConfigUpdateService jiraConfigUpdateService) {

        this.configurationService = configurationService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.jiraConfigUpdateService = jiraConfigUpdateService;
    }

    public void doUpgrade() {

        if (initialSetupIsNotDoneYet()) {
            return;
        }

        // Update tasks are never run without a logged-in user; this case is logged, while the
        // not-yet-set-up case returns silently.
        if (!jiraAuthenticationContext.isLoggedInUser()) {
            log.info("cannot update Jira configuration due to missing logged in user");
            return;
        }

        jiraConfigUpdateService.executeJiraConfigUpdateTasks();
    }

    private boolean initialSetupIsNotDoneYet() {

        ConfigurationModel configuration = configurationService.getConfiguration();

        // A missing configuration is treated the same as one that is not done.
        return configuration == null || !configuration.isDone();
    }
}
