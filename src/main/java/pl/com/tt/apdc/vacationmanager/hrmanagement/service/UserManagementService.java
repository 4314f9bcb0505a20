/*
 * Answers membership questions for the plugin's VmGroup roles by sending each group to one of
 * three sources. ADMIN goes to the Jira ADMINISTER global permission, groups that carry a team
 * role go to the team service, and every other group goes to the Jira group that the plugin
 * configuration maps to it. The listing and checking methods test these sources in the same order,
 * ADMIN first, so a group is resolved through exactly one source. The logged-in-user helpers read
 * the current user from the Jira authentication context and reuse the same checks.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.service;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;

@Named
public class UserManagementService {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(UserManagementService.class);

    private final ConfigurationService configurationService;
    private final GroupManager groupManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final GlobalPermissionManager globalPermissionManager;
    private final AvatarService avatarService;
    private final TeamService teamService;

    @Inject
    public UserManagementService(@ComponentImport GroupManager groupManager,
                                 ConfigurationService configurationService,
                                 @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                                 @ComponentImport GlobalPermissionManager globalPermissionManager,
                                 @ComponentImport AvatarService avatarService, TeamService teamService) {
        this.groupManager = groupManager;
        this.configurationService = configurationService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.globalPermissionManager = globalPermissionManager;
        this.avatarService = avatarService;
        this.teamService = teamService;
    }

    /**
     * ADMIN yields an empty list, since admins are defined by a global permission that this method
     * does not enumerate. Team-role groups come straight from the team service. Other groups are
     * copied from the configured Jira group into a new LinkedList, so callers can change the
     * result without touching the group manager's collection.
     */
    public Collection<ApplicationUser> getVacationUsersInGroup(VmGroup group) {
        if (group == VmGroup.ADMIN) {
            return new ArrayList<>();
        }

        if (group.hasTeamRole()) {
            return teamService.getAllUsersWithRole(group.getTeamRole());
        }

        Collection<ApplicationUser> users = groupManager.getUsersInGroup(configurationService.getConfiguration().getGroup(group));
        List<ApplicationUser> usersOut = new LinkedList<>();
        for (ApplicationUser u : users) {
            usersOut.add(u);
        }
        return usersOut;
    }

    /**
     * Follows the same dispatch as getVacationUsersInGroup, but for ADMIN it checks the ADMINISTER
     * global permission. A user can therefore be in ADMIN here while
     * getVacationUsersInGroup(ADMIN) lists nobody.
     */
    public boolean isUserInGroup(ApplicationUser user, VmGroup group) {
        if (group == VmGroup.ADMIN) {
            return globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
        }

        if (group.hasTeamRole()) {
            return teamService.isUserHasTeamRole(user, group.getTeamRole());
        }

        return groupManager.isUserInGroup(user, configurationService.getConfiguration().getGroup(group));
    }

    /**
     * Whatever the authentication context returns, including null when nobody is logged in, is
     * passed unchanged to isUserInGroup.
     */
    public boolean isLoggedUserInGroup(VmGroup group) {
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        return isUserInGroup(user, group);
    }

    public boolean isLoggedUser(String userName) {
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        // Names are compared ignoring case, so "JSmith" matches "jsmith"; with no logged-in user
        // the result is false.
        if (user != null && user.getName().equalsIgnoreCase(userName)) {
            return true;
        }
        return false;
    }

    /**
     * Returns, as a string, the absolute URL of forUser's avatar at the given size as resolved for
     * remoteUser.
     */
    public String getAvatarUrl(ApplicationUser remoteUser, ApplicationUser forUser, Avatar.Size size) {
        return avatarService.getAvatarAbsoluteURL(remoteUser, forUser, size).toString();
    }
}
