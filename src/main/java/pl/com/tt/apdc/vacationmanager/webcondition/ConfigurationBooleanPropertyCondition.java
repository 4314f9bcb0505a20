/*
 * Shows a web fragment only when a named boolean setting in the plugin configuration is true. init
 * reads the setting name from the "property" parameter, and shouldDisplay looks the setting up on
 * every check. Just two names are recognised.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class ConfigurationBooleanPropertyCondition extends AbstractWebCondition {

    private static final String PARAM_PROPERTY_NAME = "property";

    private final ConfigurationService configurationService;
    /**
     * Empty until init runs; init replaces it with the "property" parameter, which is null when
     * that parameter is absent.
     */
    private String param = "";

    @Inject
    public ConfigurationBooleanPropertyCondition(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        super.init(params);
        param = params.get(PARAM_PROPERTY_NAME);
    }

    @Override
    public boolean shouldDisplay(@Nullable ApplicationUser user, JiraHelper jiraHelper) {
        // Reads the configuration on each call, so a changed setting takes effect without running
        // init again.
        return getPropertyValueFromConfiguration(param);
    }

    /**
     * Any other name throws IllegalArgumentException; a null name throws NullPointerException,
     * because a switch on a String dereferences it.
     */
    private boolean getPropertyValueFromConfiguration(String propertyName) {
        switch (propertyName) {
            case "allowUsersToViewStatistics":
                return configurationService.getConfiguration().getAllowUsersToViewStatistics();
            case "allowHrChangeStatisticsVisible":
                return configurationService.getConfiguration().getAllowHrChangeStatisticsVisible();
            default:
                throw new IllegalArgumentException("Cannot get configuration property: " + propertyName);
        }
    }
}
