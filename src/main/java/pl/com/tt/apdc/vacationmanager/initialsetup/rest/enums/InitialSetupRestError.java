/*
 * Error code whose name() InitialSetupRestValidator sends when setup already happened.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.rest.enums;

public enum InitialSetupRestError {

    INITIAL_SETUP_ALREADY_DONE
}
