/*
 * Error key that UserRestValidator attaches, by name(), to every user check message.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.enums;

public enum UserRestError {

  USER_NOT_EXISTS;

}
