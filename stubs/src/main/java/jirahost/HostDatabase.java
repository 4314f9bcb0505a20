// Stand-in for Jira's database: opens the H2 database of the host, creates Jira's user tables (APP_USER,
// CWD_USER, CWD_GROUP, CWD_MEMBERSHIP, with the columns the plug-in's query types name) and seeds users,
// groups and memberships from /jirahost/users.txt. Active Objects, pocketknife and the user and group
// stand-ins work on its connections. Not a component: the host builds it and registers the instance.
package jirahost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Locale;

import org.h2.jdbcx.JdbcConnectionPool;

public class HostDatabase {

    /** System property the host reads the JDBC URL from. */
    public static final String URL_PROPERTY = "jirahost.db.url";
    /** The started program's database: a file under target/. */
    public static final String DEFAULT_URL = "jdbc:h2:./target/jirahost/jira";
    public static final String SEED_RESOURCE = "/jirahost/users.txt";

    /** Jira's internal user directory. */
    private static final long DIRECTORY_ID = 1L;
    /** Ids of users, groups and memberships start here, as in a fresh Jira. */
    private static final long FIRST_ID = 10000L;

    private final String url;
    private final JdbcConnectionPool pool;

    /**
     * Opens the database at the given JDBC URL, adds the H2 options the plug-in's SQL needs, creates the
     * user tables when missing and seeds them when they hold no user.
     */
    public HostDatabase(String jdbcUrl) {
        this.url = withOptions(jdbcUrl);
        this.pool = JdbcConnectionPool.create(url, "sa", "");
        pool.setMaxConnections(64);
        createUserTables();
        if (countUsers() == 0) {
            seed(SEED_RESOURCE);
        }
    }

    /**
     * VALUE is a column name of the plug-in's entities and its raw WHERE clauses; H2 2 reserves it unless
     * told otherwise. An in-memory database is kept until close().
     */
    private static String withOptions(String jdbcUrl) {
        String result = jdbcUrl;
        String upper = jdbcUrl.toUpperCase(Locale.ROOT);
        if (!upper.contains(";NON_KEYWORDS=")) {
            result += ";NON_KEYWORDS=VALUE";
        }
        if (upper.startsWith("JDBC:H2:MEM:") && !upper.contains(";DB_CLOSE_DELAY=")) {
            result += ";DB_CLOSE_DELAY=-1";
        }
        return result;
    }

    public String getUrl() {
        return url;
    }

    /** A pooled connection in auto-commit mode; the caller closes it. */
    public Connection getConnection() throws SQLException {
        return pool.getConnection();
    }

    /** Whether an active user of this name (any case) has this password: the host's basic authentication. */
    public boolean authenticate(String userName, String password) {
        if (userName == null || password == null) {
            return false;
        }
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT CREADITENTIAL FROM CWD_USER WHERE LOWER_USER_NAME = ? AND ACTIVE = TRUE")) {
            statement.setString(1, lower(userName));
            try (ResultSet rs = statement.executeQuery()) {
                // The password is compared exactly as stored, whereas Jira keeps a hash in this
                // column and checks the given password against it.
                return rs.next() && password.equals(rs.getString(1));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot check the password of " + userName, e);
        }
    }

    /**
     * Adds an active user to APP_USER (key = lower-case name) and CWD_USER; answers its id, the next of
     * 10000, 10001, ... in each table.
     */
    public long createUser(String userName, String password, String displayName, String emailAddress) {
        String lowerName = lower(userName);
        String first = displayName.contains(" ") ? displayName.substring(0, displayName.indexOf(' ')) : displayName;
        String last = displayName.contains(" ") ? displayName.substring(displayName.indexOf(' ') + 1) : "";
        Timestamp now = new Timestamp(System.currentTimeMillis());
        try (Connection connection = getConnection()) {
            long appUserId = nextId(connection, "APP_USER");
            try (PreparedStatement statement = connection.prepareStatement(
                    "INSERT INTO APP_USER (ID, USER_KEY, LOWER_USER_NAME) VALUES (?, ?, ?)")) {
                statement.setLong(1, appUserId);
                statement.setString(2, lowerName);
                statement.setString(3, lowerName);
                statement.executeUpdate();
            }
            long cwdUserId = nextId(connection, "CWD_USER");
            try (PreparedStatement statement = connection.prepareStatement(
                    "INSERT INTO CWD_USER (ID, DIRECTORY_ID, USER_NAME, LOWER_USER_NAME, ACTIVE, CREATED_DATE,"
                            + " UPDATED_DATE, FIRST_NAME, LOWER_FIRST_NAME, LAST_NAME, LOWER_LAST_NAME, DISPLAY_NAME,"
                            + " LOWER_DISPLAY_NAME, EMAIL_ADDRESS, LOWER_EMAIL_ADDRESS, CREADITENTIAL,"
                            + " DELETED_EXTERNALLY) VALUES (?, ?, ?, ?, TRUE, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)")) {
                statement.setLong(1, cwdUserId);
                statement.setLong(2, DIRECTORY_ID);
                statement.setString(3, userName);
                statement.setString(4, lowerName);
                statement.setTimestamp(5, now);
                statement.setTimestamp(6, now);
                statement.setString(7, first);
                statement.setString(8, lower(first));
                statement.setString(9, last);
                statement.setString(10, lower(last));
                statement.setString(11, displayName);
                statement.setString(12, lower(displayName));
                statement.setString(13, emailAddress);
                statement.setString(14, lower(emailAddress));
                statement.setString(15, password);
                statement.executeUpdate();
            }
            return appUserId;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the user " + userName, e);
        }
    }

    /** Adds an active group to CWD_GROUP; answers its id. */
    public long createGroup(String groupName) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        try (Connection connection = getConnection()) {
            long id = nextId(connection, "CWD_GROUP");
            try (PreparedStatement statement = connection.prepareStatement(
                    "INSERT INTO CWD_GROUP (ID, GROUP_NAME, LOWER_GROUP_NAME, ACTIVE, CREATED_DATE, UPDATED_DATE,"
                            + " DESCRIPTION, GROUP_TYPE, DIRECTORY_ID) VALUES (?, ?, ?, TRUE, ?, ?, NULL, 'GROUP', ?)")) {
                statement.setLong(1, id);
                statement.setString(2, groupName);
                statement.setString(3, lower(groupName));
                statement.setTimestamp(4, now);
                statement.setTimestamp(5, now);
                statement.setLong(6, DIRECTORY_ID);
                statement.executeUpdate();
            }
            return id;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the group " + groupName, e);
        }
    }

    /** Adds the user (CWD_USER) to the group (CWD_GROUP) in CWD_MEMBERSHIP, unless already a member. */
    public void addUserToGroup(String userName, String groupName) {
        try (Connection connection = getConnection()) {
            Long userId = idOf(connection, "SELECT ID FROM CWD_USER WHERE LOWER_USER_NAME = ?", userName);
            Long groupId = idOf(connection, "SELECT ID FROM CWD_GROUP WHERE LOWER_GROUP_NAME = ?", groupName);
            if (userId == null || groupId == null) {
                throw new IllegalArgumentException("No user " + userName + " or no group " + groupName);
            }
            try (PreparedStatement statement = connection.prepareStatement(
                    "SELECT 1 FROM CWD_MEMBERSHIP WHERE PARENT_ID = ? AND CHILD_ID = ? AND MEMBERSHIP_TYPE = 'GROUP_USER'")) {
                statement.setLong(1, groupId);
                statement.setLong(2, userId);
                try (ResultSet rs = statement.executeQuery()) {
                    if (rs.next()) {
                        return;
                    }
                }
            }
            String storedGroupName = nameOf(connection, "SELECT GROUP_NAME FROM CWD_GROUP WHERE ID = ?", groupId);
            String storedUserName = nameOf(connection, "SELECT USER_NAME FROM CWD_USER WHERE ID = ?", userId);
            try (PreparedStatement statement = connection.prepareStatement(
                    "INSERT INTO CWD_MEMBERSHIP (ID, PARENT_ID, CHILD_ID, MEMBERSHIP_TYPE, GROUP_TYPE, PARENT_NAME,"
                            + " LOWER_PARENT_NAME, CHILD_NAME, LOWER_CHILD_NAME, DIRECTORY_ID)"
                            + " VALUES (?, ?, ?, 'GROUP_USER', 'GROUP', ?, ?, ?, ?, ?)")) {
                statement.setLong(1, nextId(connection, "CWD_MEMBERSHIP"));
                statement.setLong(2, groupId);
                statement.setLong(3, userId);
                statement.setString(4, storedGroupName);
                statement.setString(5, lower(storedGroupName));
                statement.setString(6, storedUserName);
                statement.setString(7, lower(storedUserName));
                statement.setLong(8, DIRECTORY_ID);
                statement.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot add " + userName + " to " + groupName, e);
        }
    }

    /** Closes the database; an in-memory one is dropped. */
    public void close() {
        pool.dispose();
        try (Connection connection = DriverManager.getConnection(url, "sa", "");
             Statement statement = connection.createStatement()) {
            statement.execute("SHUTDOWN");
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot close the database", e);
        }
    }

    private void createUserTables() {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS APP_USER (ID BIGINT PRIMARY KEY, USER_KEY VARCHAR(255),"
                    + " LOWER_USER_NAME VARCHAR(255))");
            statement.execute("CREATE TABLE IF NOT EXISTS CWD_USER (ID BIGINT PRIMARY KEY, DIRECTORY_ID BIGINT,"
                    + " USER_NAME VARCHAR(255), LOWER_USER_NAME VARCHAR(255), ACTIVE BOOLEAN, CREATED_DATE TIMESTAMP,"
                    + " UPDATED_DATE TIMESTAMP, FIRST_NAME VARCHAR(255), LOWER_FIRST_NAME VARCHAR(255),"
                    + " LAST_NAME VARCHAR(255), LOWER_LAST_NAME VARCHAR(255), DISPLAY_NAME VARCHAR(255),"
                    + " LOWER_DISPLAY_NAME VARCHAR(255), EMAIL_ADDRESS VARCHAR(255), LOWER_EMAIL_ADDRESS VARCHAR(255),"
                    + " CREADITENTIAL VARCHAR(255), DELETED_EXTERNALLY INTEGER, EXTERNAL_ID INTEGER)");
            statement.execute("CREATE TABLE IF NOT EXISTS CWD_GROUP (ID BIGINT PRIMARY KEY, GROUP_NAME VARCHAR(255),"
                    + " LOWER_GROUP_NAME VARCHAR(255), ACTIVE BOOLEAN, CREATED_DATE TIMESTAMP, UPDATED_DATE TIMESTAMP,"
                    + " DESCRIPTION VARCHAR(255), GROUP_TYPE VARCHAR(60), DIRECTORY_ID BIGINT)");
            statement.execute("CREATE TABLE IF NOT EXISTS CWD_MEMBERSHIP (ID BIGINT PRIMARY KEY, PARENT_ID BIGINT,"
                    + " CHILD_ID BIGINT, MEMBERSHIP_TYPE VARCHAR(60), GROUP_TYPE VARCHAR(60), PARENT_NAME VARCHAR(255),"
                    + " LOWER_PARENT_NAME VARCHAR(255), CHILD_NAME VARCHAR(255), LOWER_CHILD_NAME VARCHAR(255),"
                    + " DIRECTORY_ID BIGINT)");
            statement.execute("CREATE UNIQUE INDEX IF NOT EXISTS UK_APP_USER_LOWER_NAME ON APP_USER (LOWER_USER_NAME)");
            statement.execute("CREATE UNIQUE INDEX IF NOT EXISTS UK_CWD_USER_LOWER_NAME ON CWD_USER (LOWER_USER_NAME)");
            statement.execute("CREATE UNIQUE INDEX IF NOT EXISTS UK_CWD_GROUP_LOWER_NAME ON CWD_GROUP (LOWER_GROUP_NAME)");
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the user tables", e);
        }
    }

    private int countUsers() {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM CWD_USER")) {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot count the users", e);
        }
    }

    /**
     * Lines: "group|name" and "user|name|password|display name|email|group,group,..."; '#' starts a comment.
     */
    private void seed(String resource) {
        try (InputStream in = HostDatabase.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Seed file missing: " + resource);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\|", -1);
                if ("group".equals(parts[0]) && parts.length == 2) {
                    createGroup(parts[1].trim());
                } else if ("user".equals(parts[0]) && parts.length == 6) {
                    createUser(parts[1].trim(), parts[2].trim(), parts[3].trim(), parts[4].trim());
                    for (String group : parts[5].split(",")) {
                        if (!group.trim().isEmpty()) {
                            addUserToGroup(parts[1].trim(), group.trim());
                        }
                    }
                } else {
                    throw new IllegalStateException("Bad line in " + resource + ": " + line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Ids are the table's largest ID plus one, and at least 10000, unlike Jira, which hands out
     * ids from its SEQUENCE_VALUE_ITEM table.
     */
    private static long nextId(Connection connection, String table) throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT MAX(ID) FROM " + table)) {
            rs.next();
            long max = rs.getLong(1);
            return rs.wasNull() ? FIRST_ID : Math.max(FIRST_ID, max + 1);
        }
    }

    private static Long idOf(Connection connection, String sql, String name) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, lower(name));
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        }
    }

    private static String nameOf(Connection connection, String sql, long id) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setLong(1, id);
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                return rs.getString(1);
            }
        }
    }

    private static String lower(String value) {
        return value == null ? null : value.toLowerCase(Locale.ROOT);
    }
}
