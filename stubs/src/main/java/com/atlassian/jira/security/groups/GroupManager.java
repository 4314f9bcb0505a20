// Stand-in for Jira's GroupManager: groups and memberships read from the host database (CWD_GROUP,
// CWD_MEMBERSHIP). Written from the plug-in's calls.
package com.atlassian.jira.security.groups;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Named;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import jirahost.HostDatabase;

@Named
public class GroupManager {

    private final HostDatabase database;
    private final UserManager userManager;

    public GroupManager(HostDatabase database, UserManager userManager) {
        this.database = database;
        this.userManager = userManager;
    }

    /** The group of this name, in any case, or null. */
    public Group getGroup(String groupName) {
        if (groupName == null) {
            return null;
        }
        List<String> names = strings("SELECT GROUP_NAME FROM CWD_GROUP WHERE LOWER_GROUP_NAME = ?", lower(groupName));
        return names.isEmpty() ? null : new Group(names.get(0));
    }

    public boolean groupExists(String groupName) {
        return getGroup(groupName) != null;
    }

    /** The group's users by name; none for a null or unknown group. */
    public Collection<ApplicationUser> getUsersInGroup(Group group) {
        return group == null ? Collections.emptyList() : getUsersInGroup(group.getName());
    }

    public Collection<ApplicationUser> getUsersInGroup(String groupName) {
        if (groupName == null) {
            return Collections.emptyList();
        }
        List<ApplicationUser> users = new ArrayList<>();
        // Jira also counts the users of nested groups as members; this stub reads only the direct
        // GROUP_USER rows, so members of a subgroup are left out.
        for (String userName : strings("SELECT LOWER_CHILD_NAME FROM CWD_MEMBERSHIP WHERE LOWER_PARENT_NAME = ?"
                + " AND MEMBERSHIP_TYPE = 'GROUP_USER' ORDER BY LOWER_CHILD_NAME", lower(groupName))) {
            ApplicationUser user = userManager.getUserByName(userName);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /** The user's groups by name; none for a null user. */
    public Collection<Group> getGroupsForUser(ApplicationUser user) {
        if (user == null) {
            return Collections.emptyList();
        }
        List<Group> groups = new ArrayList<>();
        // Unlike Jira, which also gives the groups a user belongs to through nested groups, this
        // query finds only direct memberships.
        for (String groupName : strings("SELECT G.GROUP_NAME FROM CWD_MEMBERSHIP M JOIN CWD_GROUP G"
                + " ON G.LOWER_GROUP_NAME = M.LOWER_PARENT_NAME WHERE M.LOWER_CHILD_NAME = ?"
                + " AND M.MEMBERSHIP_TYPE = 'GROUP_USER' ORDER BY G.LOWER_GROUP_NAME", lower(user.getName()))) {
            groups.add(new Group(groupName));
        }
        return groups;
    }

    public boolean isUserInGroup(ApplicationUser user, Group group) {
        return group != null && isUserInGroup(user, group.getName());
    }

    public boolean isUserInGroup(ApplicationUser user, String groupName) {
        // Only a direct membership row counts here, while Jira also accepts membership through a
        // nested group.
        return user != null && groupName != null && !strings("SELECT LOWER_CHILD_NAME FROM CWD_MEMBERSHIP"
                + " WHERE LOWER_PARENT_NAME = ? AND LOWER_CHILD_NAME = ? AND MEMBERSHIP_TYPE = 'GROUP_USER'",
                lower(groupName), lower(user.getName())).isEmpty();
    }

    private List<String> strings(String sql, String... params) {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setString(i + 1, params[i]);
            }
            List<String> result = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getString(1));
                }
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read groups: " + e.getMessage(), e);
        }
    }

    private static String lower(String value) {
        return value.toLowerCase(Locale.ROOT);
    }
}
