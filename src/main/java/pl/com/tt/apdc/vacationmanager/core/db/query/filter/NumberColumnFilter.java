/*
 * Builds numeric comparison conditions for a numeric column. The filter's text value is parsed
 * into a Double when the filter is constructed.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.filter;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.NumberExpression;

import pl.com.tt.apdc.vacationmanager.core.db.query.enums.ExpressionType;

public class NumberColumnFilter implements ColumnFilter {

    private final NumberExpression column;
    private final ExpressionType expressionType;
    private final Double number;

    public NumberColumnFilter(NumberExpression column, FilterExpression filterExpression) {
        this.column = column;
        this.expressionType = filterExpression.getExpressionType();
        // Parsing is eager, so a value like "abc" throws NumberFormatException when the filter is
        // built rather than when the clause is created; "5" becomes 5.0.
        this.number = Double.parseDouble(filterExpression.getValue());
    }

    @Override
    public BooleanExpression createWhereClause() {
        // A null expression type throws NullPointerException at this switch.
        switch (expressionType) {
            case EQUALS:
                return column.eq(number);
            case NOT_EQUALS:
                return column.ne(number);
            case LESS_THAN:
                return column.lt(number);
            case LESS_EQUAL_THAN:
                return column.loe(number);
            case GREATER_THAN:
                return column.gt(number);
            case GREATER_EQUAL_THAN:
                return column.goe(number);
            // CONTAINS is the only constant without a case here, so it is rejected for number
            // columns.
            default:
                throw new IllegalArgumentException(expressionType + " is not supported by number column!");
        }
    }
}
