/*
 * Turns one filter into a Querydsl boolean condition for a WHERE clause.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.filter;

import com.querydsl.core.types.dsl.BooleanExpression;

public interface ColumnFilter {
    BooleanExpression createWhereClause();
}
