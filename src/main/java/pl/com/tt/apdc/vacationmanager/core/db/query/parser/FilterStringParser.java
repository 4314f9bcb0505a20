/*
 * Turns a comma-separated filter string into a FilterModel. The string is split on commas, blank
 * pieces are dropped, and each remaining piece is split on colons into exactly a column, an
 * expression type and a value, which become one FilterExpression. For example,
 * "name:EQ:Anna,age:GT:30" gives two expressions if EQ and GT are ExpressionType constants. Any
 * malformed piece aborts the whole parse with an IllegalArgumentException.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.parser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.core.db.query.enums.ExpressionType;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.FilterExpression;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.FilterModel;

public class FilterStringParser {

    private static final String EXPRESSIONS_DELIMITER = ",";
    private static final String FILTER_FIELDS_DELIMITER = ":";
    private static final int FILTER_MODEL_REQUIRED_FIELDS_NUMBER = 3;
    private static final int EXTRACTED_COLUMN_NAME = 0;
    private static final int EXTRACTED_EXPRESSION_TYPE = 1;
    private static final int EXTRACTED_VALUE = 2;

    /**
     * A null string throws NullPointerException at split. An empty or all-blank string yields a
     * FilterModel with an empty list, because every piece is filtered out.
     */
    public FilterModel parseStringWithFilterExpressions(String filterString) {
        List<FilterExpression> extractedExpressions = splitStringForEachFilterFields(filterString).stream()
                .filter(StringUtils::isNotBlank)
                .map(this::splitEachFilterField)
                .map(this::createFilterExpressionFromFilterFields)
                .collect(Collectors.toList());
        return new FilterModel(extractedExpressions);
    }

    private List<String> splitStringForEachFilterFields(String filterString) {
        return Arrays.asList(filterString.split(EXPRESSIONS_DELIMITER));
    }

    private List<String> splitEachFilterField(String filterFieldsString) {
        // String.split drops trailing empty strings, so "name:EQ:" gives two fields and is
        // rejected. A value containing a colon gives four fields and is also rejected.
        List<String> fields = Arrays.asList(filterFieldsString.split(FILTER_FIELDS_DELIMITER));
        if (fields.size() != FILTER_MODEL_REQUIRED_FIELDS_NUMBER) {
            throw new IllegalArgumentException("Invalid number of filter fields. Got " + fields.size()
                    + ", but expected: " + FILTER_MODEL_REQUIRED_FIELDS_NUMBER + ", in string: " + filterFieldsString);
        }
        return fields;
    }

    private FilterExpression createFilterExpressionFromFilterFields(List<String> filterFields) {
        String column = filterFields.get(EXTRACTED_COLUMN_NAME);
        // valueOf is case-sensitive and rejects names with surrounding spaces, because no piece is
        // trimmed.
        ExpressionType expressionType = ExpressionType.valueOf(filterFields.get(EXTRACTED_EXPRESSION_TYPE));
        String value = filterFields.get(EXTRACTED_VALUE);
        return new FilterExpression(column, expressionType, value);
    }

}
