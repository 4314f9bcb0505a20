/*
 * Shows a web fragment only while the request URI contains the configured project's
 * "/projects/<key>/" segment, and only after configuration is done.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import javax.annotation.Nullable;
import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class ViewingProjectCondition extends AbstractWebCondition {

    private final ConfigurationService configurationService;

    @Inject
    public ViewingProjectCondition(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public boolean shouldDisplay(@Nullable ApplicationUser user, JiraHelper jiraHelper) {
        ConfigurationModel config = configurationService.getConfiguration();
        if (!config.isDone()) {
            return false;
        }
        String projectKey = config.getProjectKey();
        // The trailing slash keeps key "VAC" from matching "/projects/VACX/". Using contains lets
        // a context path come first, so "/jira/projects/VAC/issues" matches.
        String testString = "/projects/" + projectKey + "/";
        String uri = jiraHelper.getRequest().getRequestURI();
        return uri.contains(testString);
    }
}
