/*
 * Comparison operators that a filter expression can ask to apply to a column.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.enums;

@SuppressWarnings("unused")
public enum ExpressionType {
    CONTAINS, EQUALS, NOT_EQUALS, LESS_THAN, LESS_EQUAL_THAN, GREATER_THAN, GREATER_EQUAL_THAN
}
