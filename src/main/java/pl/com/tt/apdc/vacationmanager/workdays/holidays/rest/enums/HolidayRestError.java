/*
 * Error codes for holiday request validation; each constant's name() becomes the error key of a
 * thrown REST exception.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.enums;

@SuppressWarnings("squid:ClassVariableVisibilityCheck")
public enum HolidayRestError {
    NAME_EMPTY,
    ID_NOT_EXIST,
    ID_NOT_EXIST_IN_SCHEME,
    DESCRIPTION_TOO_LONG,
    DESCRIPTION_EMPTY,
    INVALID_YEARLY_VALUE,
    INVALID_DATE
}
