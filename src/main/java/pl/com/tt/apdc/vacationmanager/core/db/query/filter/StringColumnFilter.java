/*
 * Builds text conditions for string columns, supporting exact equality and case-insensitive
 * substring matching. The filter value is used as given, without parsing.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.filter;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.StringExpression;

import pl.com.tt.apdc.vacationmanager.core.db.query.enums.ExpressionType;

public class StringColumnFilter implements ColumnFilter {

    private final StringExpression column;
    private final ExpressionType expressionType;
    private final String string;

    public StringColumnFilter(StringExpression column, FilterExpression filterExpression) {
        this.column = column;
        this.expressionType = filterExpression.getExpressionType();
        this.string = filterExpression.getValue();
    }

    @Override
    public BooleanExpression createWhereClause() {
        switch (expressionType) {
            case EQUALS:
                return column.eq(string);
            case CONTAINS:
                // Case is ignored, so the filter value "ann" matches "Anna" as well as "joanna".
                return column.containsIgnoreCase(string);
            // NOT_EQUALS and every ordering comparison are rejected for text columns.
            default:
                throw new IllegalArgumentException(expressionType + " is not supported by string column!");
        }
    }
}
