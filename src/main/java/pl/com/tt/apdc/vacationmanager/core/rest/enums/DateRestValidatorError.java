/*
 * Error keys for date checks; DateRestValidator sends each constant's name() as the error type.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.enums;

public enum DateRestValidatorError {
  STRING_DATE_TO_LOCAL_DATE_FAIL,
  STRING_DATE_TO_DATE_FAIL,
  START_DATE_IS_NOT_BEFORE_END_DATE,
  START_DATE_IS_NOT_BEFORE_OR_EQUALS_END_DATE,
  INVALID_YEAR;
}
