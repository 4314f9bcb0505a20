/*
 * Shows a web fragment to a logged-in user who belongs to the plugin group named by the
 * "groupType" parameter, and only after configuration is done. The group is parsed once in init,
 * and membership is checked through UserManagementService on each display check.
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

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;

@Scanned
public class UserInGroupCondition extends AbstractWebCondition {

    private final UserManagementService userManagementService;
    private final ConfigurationService configurationService;
    /**
     * Set only by init; it stays null if shouldDisplay were called before init.
     */
    private VmGroup groupType;

    @Inject
    public UserInGroupCondition(UserManagementService userManagementService, ConfigurationService configurationService) {
        this.userManagementService = userManagementService;
        this.configurationService = configurationService;
    }

    /**
     * A missing or unknown groupType stops the condition from loading with PluginParseException.
     * valueOf throws on null as well as on names not in VmGroup, and the catch covers both.
     * super.init runs only after parsing succeeds.
     */
    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        String groupTypeString = params.get("groupType");
        try {
            groupType = VmGroup.valueOf(groupTypeString);
        } catch (Exception ex) {
            throw new PluginParseException("You must specify a valid groupType");
        }
        super.init(params);
    }

    public boolean shouldDisplay(@Nullable ApplicationUser user, JiraHelper jiraHelper) {
        if (configurationService.getConfiguration().isDone()) {
            // Anonymous users get false before the service is asked.
            return user != null && userManagementService.isUserInGroup(user, groupType);
        }
        return false;
    }
}
