/*
 * Parses a "column,order" string, such as "name,DESC", into a SortingModel. The order is resolved
 * by SortingType.valueOf.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.parser;

import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.SortingModel;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.SortingType;

public class SortingStringParser {

    private static final String FIELDS_DELIMITER = ",";
    private static final int REQUIRED_FIELDS_NUMBER = 2;
    private static final int EXTRACTED_COLUMN_NAME = 0;
    private static final int EXTRACTED_ORDER_TYPE = 1;

    public SortingModel parseString(String sortingString) {
        if (!validateRequiredFieldsNumber(sortingString)) {
            throw new IllegalArgumentException("Invalid number of sorting fields in string " + sortingString + ".");
        }
        String[] fields = sortingString.split(FIELDS_DELIMITER);
        String columnName = fields[EXTRACTED_COLUMN_NAME];
        // valueOf is case-sensitive, so "desc" throws IllegalArgumentException unless SortingType
        // declares that exact constant. The column name is passed on unchecked.
        SortingType sortingType = SortingType.valueOf(fields[EXTRACTED_ORDER_TYPE]);
        return new SortingModel(columnName, sortingType);
    }

    private boolean validateRequiredFieldsNumber(String sortingString) {
        return sortingString.split(FIELDS_DELIMITER).length == REQUIRED_FIELDS_NUMBER;
    }

}
