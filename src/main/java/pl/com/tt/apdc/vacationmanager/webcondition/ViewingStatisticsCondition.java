/*
 * Shows the statistics web fragment when the user is in none of the excluded plugin groups and at
 * least one of two statistics visibility settings is on. Excluded groups are parsed once in init
 * from the comma-separated "excludedGroups" parameter. The settings are read on each check.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;

@Scanned
public class ViewingStatisticsCondition extends AbstractWebCondition {

    private final UserManagementService userManagementService;
    private final ConfigurationService configurationService;
    /**
     * Stays empty when the parameter is absent, so nobody is excluded.
     */
    private List<VmGroup> exceptGroups = Collections.emptyList();

    @Inject
    public ViewingStatisticsCondition(UserManagementService userManagementService, ConfigurationService configurationService) {
        this.userManagementService = userManagementService;
        this.configurationService = configurationService;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        try {
            if (params.containsKey("excludedGroups")) {
                // Splits on a comma plus optional whitespace, so "A, B" and "A,B" give the same
                // two names. A name not in VmGroup makes valueOf throw IllegalArgumentException,
                // which becomes PluginParseException.
                exceptGroups = Arrays.stream(params.get("excludedGroups")
                        .split(",\\s*"))
                        .map(VmGroup::valueOf)
                        .collect(Collectors.toList());
            }
        } catch (IllegalArgumentException ex) {
            throw new PluginParseException("You must specify a valid groupType");
        }
        super.init(params);
    }

    /**
     * The excluded-group check runs first, and && short-circuits, so the configuration is not read
     * for excluded users.
     */
    public boolean shouldDisplay(@Nullable ApplicationUser user, JiraHelper jiraHelper) {
        return isUserNotInExcludedGroups(user)
                && (configurationService.getConfiguration().getAllowHrChangeStatisticsVisible()
                || configurationService.getConfiguration().getAllowUsersToViewStatistics());
    }

    /**
     * True for an empty list. Otherwise it asks the service group by group and stops at the first
     * group that contains the user.
     */
    private boolean isUserNotInExcludedGroups(ApplicationUser user) {
        return exceptGroups.stream().noneMatch(group -> userManagementService.isUserInGroup(user, group));
    }
}
