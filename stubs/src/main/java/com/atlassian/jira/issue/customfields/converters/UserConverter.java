// Stand-in for Jira's UserConverter: turns user names given as input strings into users for user
// picker custom field types. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields.converters;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import javax.inject.Named;

@Named
public class UserConverter {

    private final UserManager userManager;

    public UserConverter(UserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * Null or blank gives null. Throws IllegalArgumentException for a user name nobody has.
     */
    public ApplicationUser getUser(String userName) {
        if (userName == null || userName.trim().isEmpty()) {
            return null;
        }
        ApplicationUser user = userManager.getUserByName(userName.trim());
        if (user == null) {
            throw new IllegalArgumentException("User '" + userName + "' was not found");
        }
        return user;
    }
}
