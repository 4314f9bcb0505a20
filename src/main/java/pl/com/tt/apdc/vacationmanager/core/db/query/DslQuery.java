/*
 * Builds a Querydsl SQLQuery lazily once a database connection is supplied.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query;

import com.atlassian.pocketknife.api.querydsl.DatabaseConnection;
import com.querydsl.sql.SQLQuery;

public interface DslQuery {
    SQLQuery<?> prepareQuery(DatabaseConnection databaseConnection);
}
