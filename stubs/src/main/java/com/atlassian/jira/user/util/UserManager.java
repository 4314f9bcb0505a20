// Stand-in for Jira's UserManager: looks users up in the host database (APP_USER joined to CWD_USER on the
// lower-case user name). Written from the plug-in's calls.
package com.atlassian.jira.user.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Optional;

import javax.inject.Named;

import com.atlassian.jira.user.ApplicationUser;

import jirahost.HostDatabase;

@Named
public class UserManager {

    private static final String SELECT_USER = "SELECT A.ID, A.USER_KEY, C.USER_NAME, C.DISPLAY_NAME"
            + " FROM APP_USER A JOIN CWD_USER C ON C.LOWER_USER_NAME = A.LOWER_USER_NAME";

    private final HostDatabase database;

    public UserManager(HostDatabase database) {
        this.database = database;
    }

    /** The user of this name, in any case, or null. */
    public ApplicationUser getUserByName(String userName) {
        return userName == null ? null
                : findOne(SELECT_USER + " WHERE A.LOWER_USER_NAME = ?", userName.toLowerCase(Locale.ROOT));
    }

    /** The user of this key, or null. */
    public ApplicationUser getUserByKey(String userKey) {
        return userKey == null ? null : findOne(SELECT_USER + " WHERE A.USER_KEY = ?", userKey);
    }

    public Optional<ApplicationUser> getUserById(Long id) {
        return id == null ? Optional.empty() : Optional.ofNullable(findOne(SELECT_USER + " WHERE A.ID = ?", id));
    }

    private ApplicationUser findOne(String sql, Object param) {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setObject(1, param);
            try (ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                return new ApplicationUser(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read users: " + e.getMessage(), e);
        }
    }
}
