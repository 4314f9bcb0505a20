/*
 * Error codes for holiday scheme validation; the validator passes each constant's name() as the
 * error key.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.enums;

@SuppressWarnings("squid:ClassVariableVisibilityCheck")
public enum HolidaySchemeRestError {
    ID_NOT_EXIST,
    NAME_NOT_EXIST,
    NAME_ALREADY_EXIST,
    NAME_EMPTY,
    NAME_TOO_LONG,
    DEFAULT_SCHEME
}
