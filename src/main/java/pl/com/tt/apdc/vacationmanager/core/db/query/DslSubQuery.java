/*
 * Supplies a Querydsl subquery expression that can be embedded in another query.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query;

import com.querydsl.core.types.SubQueryExpression;

public interface DslSubQuery {
    SubQueryExpression prepareSubQuery();
}
