// Stand-in for pocketknife's DatabaseConnection: gives querydsl-sql queries on the connection a
// DatabaseAccessor callback runs with. Written from the plug-in's calls.
package com.atlassian.pocketknife.api.querydsl;

import java.sql.Connection;

import com.querydsl.sql.Configuration;
import com.querydsl.sql.SQLQuery;

public class DatabaseConnection {

    private final Connection connection;
    private final Configuration configuration;

    public DatabaseConnection(Connection connection, Configuration configuration) {
        this.connection = connection;
        this.configuration = configuration;
    }

    /** A new query on this connection. */
    public SQLQuery<?> query() {
        return new SQLQuery<Void>(connection, configuration);
    }
}
