/*
 * Decorates a DslQuery by applying OFFSET and LIMIT, taken from a PaginationModel, to the query
 * the wrapped DslQuery has already prepared.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.wrapper;

import com.atlassian.pocketknife.api.querydsl.DatabaseConnection;
import com.querydsl.sql.SQLQuery;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslQuery;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.PaginationModel;

public class DslQueryPaginationWrapper extends DslQueryWrapper {

    private final PaginationModel paginationModel;

    public DslQueryPaginationWrapper(DslQuery dslQuery, PaginationModel paginationModel) {
        super(dslQuery);
        this.paginationModel = paginationModel;
    }

    private SQLQuery<?> wrapWithPagination(SQLQuery<?> sqlQuery) {
        // The offset comes from the model's getStartOffset rather than the raw page number. The
        // limit is the page size.
        return sqlQuery.offset(paginationModel.getStartOffset()).limit(paginationModel.getItemsPerPage());
    }

    @Override
    public SQLQuery<?> prepareQuery(DatabaseConnection databaseConnection) {
        return wrapWithPagination(super.prepareQuery(databaseConnection));
    }
}
