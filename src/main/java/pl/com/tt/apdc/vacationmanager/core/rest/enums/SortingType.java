/*
 * Sort option constants declared in the order NONE, ASC, DESC, so their ordinals run from 0 to 2.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.enums;

public enum SortingType {
  NONE,
  ASC,
  DESC;
}
