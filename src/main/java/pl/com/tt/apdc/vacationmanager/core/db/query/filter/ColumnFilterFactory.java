/*
 * Picks a filter implementation from the runtime type of the expression the decoder returns for
 * the filter's column name. Numeric columns get numeric comparisons, and string columns get
 * equality or substring matching.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.filter;

import com.querydsl.core.types.dsl.ComparableExpressionBase;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.StringExpression;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslQueryColumnDecoder;

public class ColumnFilterFactory {
    public ColumnFilter getColumnFilter(FilterExpression filterExpression, DslQueryColumnDecoder columnDecoder) {
        ComparableExpressionBase column = columnDecoder.getColumnExpression(filterExpression.getColumnName());

        if (column instanceof NumberExpression) {
            return new NumberColumnFilter((NumberExpression) column, filterExpression);
        } else if (column instanceof StringExpression) {
            return new StringColumnFilter((StringExpression) column, filterExpression);
        }
        
        // Any other expression type, such as a date or boolean column, ends up here, and so does a
        // null from the decoder, because null fails both instanceof checks.
        throw new IllegalArgumentException("Cannot find proper column filter for column: " + column);
    }
}
