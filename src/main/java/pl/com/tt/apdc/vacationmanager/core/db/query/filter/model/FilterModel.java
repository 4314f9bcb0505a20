/*
 * Immutable holder for the filter expressions parsed from a request string; fromString hands
 * parsing to a new FilterStringParser on each call.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.filter.model;

import java.util.List;

import lombok.Value;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.FilterExpression;
import pl.com.tt.apdc.vacationmanager.core.db.query.parser.FilterStringParser;

@Value
public class FilterModel {
    List<FilterExpression> filters;

    public static FilterModel fromString(String filters) {
        return new FilterStringParser().parseStringWithFilterExpressions(filters);
    }
}
