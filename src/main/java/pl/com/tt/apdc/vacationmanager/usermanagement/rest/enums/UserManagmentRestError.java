/*
 * Error codes whose constant names are sent as REST error identifiers.
 */
package pl.com.tt.apdc.vacationmanager.usermanagement.rest.enums;

public enum UserManagmentRestError
{
    USER_NAME_NOT_EXIST;
}
