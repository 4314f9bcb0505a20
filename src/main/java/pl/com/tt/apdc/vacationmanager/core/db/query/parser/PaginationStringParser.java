/*
 * Parses a "page,itemsPerPage" string, such as "2,25", into a PaginationModel with page number 2
 * and 25 items per page.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.parser;

import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.PaginationModel;

public class PaginationStringParser {

    private static final String FIELDS_DELIMITER = ",";
    private static final int REQUIRED_FIELDS_NUMBER = 2;
    private static final int EXTRACTED_PAGE_NUMBER = 0;
    private static final int EXTRACTED_ITEMS_PER_PAGE = 1;

    public PaginationModel parseString(String paginationString) {
        // The field count is checked before parsing. A null string throws NullPointerException,
        // and a non-numeric field throws NumberFormatException from parseInt.
        if (!validateRequiredFieldsNumber(paginationString)) {
            throw new IllegalArgumentException("Invalid number of pagination fields in string " + paginationString + ".");
        }
        String[] fields = paginationString.split(FIELDS_DELIMITER);
        Integer pageNumber = Integer.parseInt(fields[EXTRACTED_PAGE_NUMBER]);
        Integer itemsPerPage = Integer.parseInt(fields[EXTRACTED_ITEMS_PER_PAGE]);
        return new PaginationModel(pageNumber, itemsPerPage);
    }

    private boolean validateRequiredFieldsNumber(String paginationString) {
        return paginationString.split(FIELDS_DELIMITER).length == REQUIRED_FIELDS_NUMBER;
    }

}
