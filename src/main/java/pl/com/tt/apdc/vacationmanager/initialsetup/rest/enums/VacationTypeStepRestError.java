/*
 * Plain constants, with no message text, naming vacation-type step errors.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.rest.enums;

public enum VacationTypeStepRestError {

    NEGATIVE_DAY_LIMIT,
    INVALID_START_DATE,
    ISSUE_TYPE_NAME_ALREADY_EXISTS,
    INVALID_VACATION_TYPE
}
