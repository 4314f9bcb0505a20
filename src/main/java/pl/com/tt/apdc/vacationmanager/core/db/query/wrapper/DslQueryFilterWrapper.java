/*
 * Decorates another DslQuery so that the SQLQuery it prepares gets the conditions from a
 * FilterModel. Each FilterExpression is turned into a ColumnFilter by a ColumnFilterFactory, using
 * the column decoder. Each ColumnFilter yields a BooleanExpression, and these are joined with AND
 * into one HAVING condition. With no expressions, the inner query is returned unchanged.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.wrapper;

import com.atlassian.pocketknife.api.querydsl.DatabaseConnection;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.SQLQuery;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslQuery;
import pl.com.tt.apdc.vacationmanager.core.db.query.DslQueryColumnDecoder;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.ColumnFilter;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.ColumnFilterFactory;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.FilterExpression;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.FilterModel;

public class DslQueryFilterWrapper extends DslQueryWrapper {

    private final FilterModel filterModel;
    private final DslQueryColumnDecoder columnDecoder;

    public DslQueryFilterWrapper(DslQuery dslQuery, FilterModel filterModel, DslQueryColumnDecoder columnDecoder) {
        super(dslQuery);
        this.filterModel = filterModel;
        this.columnDecoder = columnDecoder;
    }

    private SQLQuery<?> wrapWithFilter(SQLQuery<?> sqlQuery) {
        List<ColumnFilter> columnFilters = filterModel.getFilters().stream()
                .map(this::getColumnFilter)
                .collect(Collectors.toList());
        return getWrappedSqlQueryWithFilters(sqlQuery, columnFilters);
    }

    private SQLQuery<?> getWrappedSqlQueryWithFilters(SQLQuery<?> sqlQuery, List<ColumnFilter> columnFilters) {
        // This guard keeps the reduce below from running on an empty list, where Optional.get
        // would throw NoSuchElementException.
        if (CollectionUtils.isEmpty(columnFilters)) {
            return sqlQuery;
        }
        // The conditions go into HAVING rather than WHERE, so SQL applies them after any grouping
        // set up by the inner query.
        return sqlQuery.having(getAndBooleanExpressionForColumnFilters(columnFilters));
    }

    private BooleanExpression getAndBooleanExpressionForColumnFilters(List<ColumnFilter> columnFilters) {
        return columnFilters.stream()
                .map(ColumnFilter::createWhereClause)
                .reduce(this::andTwoBooleanExpressions)
                .get();
    }

    private BooleanExpression andTwoBooleanExpressions(BooleanExpression booleanExpression1, BooleanExpression booleanExpression2) {
        return booleanExpression1.and(booleanExpression2);
    }

    private ColumnFilter getColumnFilter(FilterExpression filterExpression) {
        // A new factory is created for each expression, and the decoder is passed through to it.
        return new ColumnFilterFactory().getColumnFilter(filterExpression, columnDecoder);
    }

    @Override
    public SQLQuery<?> prepareQuery(DatabaseConnection databaseConnection) {
        // The inner query is prepared first, so the filter is added on top of everything the
        // wrapped DslQuery has built.
        return wrapWithFilter(super.prepareQuery(databaseConnection));
    }
}
