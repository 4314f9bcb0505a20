package pl.com.tt.apdc.vacationmanager.core.db.query.filter.model;

import lombok.Value;
import pl.com.tt.apdc.vacationmanager.core.db.query.parser.SortingStringParser;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.SortingType;

@Value
public class SortingModel {

    /**
     * Parsing rules live in SortingStringParser. Jersey calls this for a "sorting" query param.
     */
    public static SortingModel fromString(String sortingString) {
        return new SortingStringParser().parseString(sortingString);
    }

    String column;
    SortingType type;
}
