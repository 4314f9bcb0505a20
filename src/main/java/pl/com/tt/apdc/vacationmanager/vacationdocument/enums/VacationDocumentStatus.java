/*
 * Lifecycle states of a vacation document, in declaration order from not yet created through open
 * and approved to closed.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.enums;

public enum VacationDocumentStatus {

    NOT_CREATED,
    OPEN,
    APPROVED,
    CLOSED
}
