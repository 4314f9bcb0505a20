/*
 * Names the reasons a vacation type creation request can be rejected.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest.enums;

public enum VacationTypeCreateRestError {

    NEGATIVE_DAY_LIMIT,
    INVALID_START_DATE,
    ISSUE_TYPE_NAME_ALREADY_EXISTS,
    INVALID_VACATION_TYPE,
    INVALID_PERIOD_DEFINITION_VALUE

}
