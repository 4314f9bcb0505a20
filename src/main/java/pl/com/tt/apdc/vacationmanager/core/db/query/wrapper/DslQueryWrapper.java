/*
 * Base of the query decorators. It holds the wrapped DslQuery and by default delegates
 * prepareQuery to it, so the subclasses here call super first and then add their clause to the
 * result.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.wrapper;

import com.atlassian.pocketknife.api.querydsl.DatabaseConnection;
import com.querydsl.sql.SQLQuery;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslQuery;

public abstract class DslQueryWrapper implements DslQuery {

    private final DslQuery dslQuery;

    public DslQueryWrapper(DslQuery dslQuery) {
        this.dslQuery = dslQuery;
    }

    @Override
    public SQLQuery<?> prepareQuery(DatabaseConnection databaseConnection) {
        return dslQuery.prepareQuery(databaseConnection);
    }
}
