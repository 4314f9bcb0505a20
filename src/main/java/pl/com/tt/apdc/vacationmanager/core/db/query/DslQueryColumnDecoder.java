/*
 * Maps a requested column name to a comparable Querydsl expression, and names a fallback column.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query;

import com.querydsl.core.types.dsl.ComparableExpressionBase;

public interface DslQueryColumnDecoder {
    ComparableExpressionBase getColumnExpression(String columnName);

    String getDefaultColumnName();
}
