/*
 * Error codes for vacation definition REST requests. They cover empty or invalid fields, missing
 * definitions, recurring-definition conflicts and failed adds or updates.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.enums;

public enum VacationDefinitionsRestError {
    DAY_LIMIT_IS_EMPTY, START_DATE_IS_EMPTY, END_DATE_IS_EMPTY, VACATION_DEFINITIONS_ID_EMPTY,
    START_DATE_IS_INVALID, END_DATE_IS_INVALID, DAY_LIMIT_FORMAT_IS_INVALID, DAY_LIMIT_IS_NEGATIVE, VACATION_DEFINITIONS_NOT_EXIST,
    USER_HAS_DEFINITION_RECURRING_VACATION, ERROR_ADDING_VACATION_DEFINITION, ERROR_UPDATING_VACATION_DEFINITION, VACATION_DEFINITIONS_NOT_RECURRING
}
