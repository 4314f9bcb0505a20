// Stand-in for pocketknife's DatabaseAccessor: runs a callback with a connection to the host database.
// Implemented by com.atlassian.pocketknife.internal.querydsl.DatabaseAccessorImpl. Written from the
// plug-in's calls.
package com.atlassian.pocketknife.api.querydsl;

import java.util.function.Function;

public interface DatabaseAccessor {

    /** Runs the callback in one transaction on one connection and answers its result. */
    <T> T run(Function<DatabaseConnection, T> callback);
}
