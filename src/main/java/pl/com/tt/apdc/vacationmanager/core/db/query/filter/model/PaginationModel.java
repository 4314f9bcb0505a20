/*
 * An immutable page number and page size, with row offsets derived from them.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.filter.model;

import lombok.Value;
import pl.com.tt.apdc.vacationmanager.core.db.query.parser.PaginationStringParser;

@Value
public class PaginationModel {

    public static PaginationModel fromString(String paginationString) {
        return new PaginationStringParser().parseString(paginationString);
    }

    int page;
    int itemsPerPage;

    /**
     * Pages are zero-based: page 2 with 10 items per page gives a start of 20, and the end offset
     * adds one more page, giving 30.
     */
    public int getStartOffset() {
        return page * itemsPerPage;
    }

    public int getEndOffset() {
        return page * itemsPerPage + itemsPerPage;
    }
}
