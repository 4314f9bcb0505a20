/*
 * Error codes for vacation instance REST requests. They cover day and minute value checks, invalid
 * dates, missing records and failed updates.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.enums;

public enum VacationInstancesRestError {
    DAYS_EMPTY, DAYS_NEGATIVE, DAYS_MAX, VALUE_NOT_INTEGER, VALUE_NOT_INTEGER_OR_HALF, MINUTES_NEGATIVE, MINUTES_EMPTY,
    VACATION_INSTANCE_ID_NOT_EXIST, DATE_INVALID, DATE_UNCHANGABLE, TYPE_NOT_HOURLY, USER_NOT_EXIST, START_DATE_AFTER_END_DATE,
    ERROR_UPDATING_VACATION_INSTANCE
}
