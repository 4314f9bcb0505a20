/*
 * Shows a web fragment only once the plugin configuration reports that setup is done, reading the
 * configuration anew on each check.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import javax.annotation.Nullable;
import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class ConfigurationDoneCondition extends AbstractWebCondition {

    private final ConfigurationService configurationService;

    @Inject
    public ConfigurationDoneCondition(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * User and helper are ignored, so anonymous users also see the fragment once setup is done.
     */
    public boolean shouldDisplay(@Nullable ApplicationUser user, JiraHelper jiraHelper) {
        return configurationService.getConfiguration().isDone();
    }
}
