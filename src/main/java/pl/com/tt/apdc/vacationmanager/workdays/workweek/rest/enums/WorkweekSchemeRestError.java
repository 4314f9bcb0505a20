/*
 * Error codes whose names the workweek scheme validator sends as the code of each REST error it
 * raises.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.rest.enums;

public enum WorkweekSchemeRestError {
    NAME_ALREADY_EXIST,
    ID_NOT_EXIST,
    NAME_EMPTY,
    NAME_TOO_LONG,
    MINUTES_EMPTY,
    MINUTES_NOT_CORRECT_WITH_SCHEME_TYPE,
    MINUTES_MORE_THAN_24_HOURS,
    INVALID_WORKWEEK_SCHEME_TYPE,
    USER_NOT_EXIST,
    INVALID_DATE_VALUE,
    DEFAULT_SCHEME
}
