package pl.com.tt.apdc.vacationmanager.core.db.query.parser;

import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.PaginationModel;

/**
 * Parses "page,itemsPerPage", for example "2,10" gives page 2 with 10 items per page.
 */
public class PaginationStringParser {

    private static final String FIELDS_DELIMETER = ",";
    private static final int REQUIRED_FIELDS_NUMBER = 2;
    private static final int EXTRACTED_PAGE_NUMBER = 0;
    private static final int EXTRACTED_ITEMS_PER_PAGE = 1;

    public PaginationModel parseString(String sortingString) {
        // Trailing empty fields are dropped by split, so "2,10," also passes this check.
        if (!validateRequiredFieldsNumber(sortingString)) {
            throw new IllegalArgumentException("Invalid number of pagination fields in string " + sortingString + ".");
        }
        String[] fields = sortingString.split(FIELDS_DELIMETER);
        // Spaces are not trimmed, so "2, 10" throws NumberFormatException.
        Integer pageNumber = Integer.parseInt(fields[EXTRACTED_PAGE_NUMBER]);
        Integer itemsPerPage = Integer.parseInt(fields[EXTRACTED_ITEMS_PER_PAGE]);
        return new PaginationModel(pageNumber, itemsPerPage);
    }

    private boolean validateRequiredFieldsNumber(String sortingString) {
        return sortingString.split(FIELDS_DELIMETER).length == REQUIRED_FIELDS_NUMBER;
    }

}
