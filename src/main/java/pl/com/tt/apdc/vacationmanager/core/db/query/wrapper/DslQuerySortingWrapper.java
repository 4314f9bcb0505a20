/*
 * Decorates a DslQuery by adding an ORDER BY on one column to the query the wrapped DslQuery
 * prepares. The column is resolved to an expression through the DslQueryColumnDecoder, and the
 * direction comes from a SortingModel.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.wrapper;

import com.atlassian.pocketknife.api.querydsl.DatabaseConnection;
import com.querydsl.sql.SQLQuery;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslQuery;
import pl.com.tt.apdc.vacationmanager.core.db.query.DslQueryColumnDecoder;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.SortingModel;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.SortingType;

public class DslQuerySortingWrapper extends DslQueryWrapper {

    private final SortingModel sortingModel;
    private final DslQueryColumnDecoder columnDecoder;

    public DslQuerySortingWrapper(DslQuery dslQuery, SortingModel sortingModel, DslQueryColumnDecoder columnDecoder) {
        super(dslQuery);
        this.sortingModel = sortingModel;
        this.columnDecoder = columnDecoder;
    }

    public DslQuerySortingWrapper(DslQuery dslQuery, DslQueryColumnDecoder columnDecoder) {
        // Without an explicit model, sorting is ascending on the decoder's default column.
        this(dslQuery, new SortingModel(columnDecoder.getDefaultColumnName(), SortingType.ASC), columnDecoder);
    }


    private SQLQuery<?> wrapWithSort(SQLQuery<?> sqlQuery) {
        // NONE leaves the query without an added ORDER BY. ASC sorts ascending, and any other type
        // sorts descending.
        if (sortingModel.getType() == SortingType.NONE) {
            return sqlQuery;
        }
        return sqlQuery.orderBy(sortingModel.getType() == SortingType.ASC ?
                columnDecoder.getColumnExpression(sortingModel.getColumn()).asc() :
                columnDecoder.getColumnExpression(sortingModel.getColumn()).desc());
    }

    @Override
    public SQLQuery<?> prepareQuery(DatabaseConnection databaseConnection) {
        return wrapWithSort(super.prepareQuery(databaseConnection));
    }
}
