package pl.com.tt.apdc.vacationmanager.core.db.query.filter;

import lombok.Value;
import pl.com.tt.apdc.vacationmanager.core.db.query.enums.ExpressionType;

/**
 * One "column:TYPE:value" expression of a filter string, as FilterStringParser splits it. The value
 * stays a String; the column filter chosen for the column converts it.
 */
@Value
public class FilterExpression {
    String columnName;
    ExpressionType expressionType;
    String value;
}
