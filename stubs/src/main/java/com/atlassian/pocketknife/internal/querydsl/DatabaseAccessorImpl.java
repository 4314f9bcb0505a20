// Stand-in for pocketknife's DatabaseAccessor component: runs the plug-in's querydsl-sql queries (H2
// templates) on a connection of the host's H2 database, one transaction per run. Written from the
// plug-in's calls.
package com.atlassian.pocketknife.internal.querydsl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Function;

import javax.inject.Named;

import com.atlassian.pocketknife.api.querydsl.DatabaseAccessor;
import com.atlassian.pocketknife.api.querydsl.DatabaseConnection;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.H2Templates;

import jirahost.HostDatabase;

@Named
public class DatabaseAccessorImpl implements DatabaseAccessor {

    private final HostDatabase database;
    /**
     * This stub always uses H2 SQL templates, whatever the database behind the connection. The
     * library instead picks the SQL templates that match the host's database.
     */
    private final Configuration configuration = new Configuration(H2Templates.builder().build());

    public DatabaseAccessorImpl(HostDatabase database) {
        this.database = database;
    }

    @Override
    public <T> T run(Function<DatabaseConnection, T> callback) {
        try (Connection connection = database.getConnection()) {
            connection.setAutoCommit(false);
            try {
                T result = callback.apply(new DatabaseConnection(connection, configuration));
                connection.commit();
                return result;
            } catch (RuntimeException | Error e) {
                connection.rollback();
                throw e;
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Database access failed: " + e.getMessage(), e);
        }
    }
}
