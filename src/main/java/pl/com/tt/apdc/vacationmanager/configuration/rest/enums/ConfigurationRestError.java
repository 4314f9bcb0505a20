/*
 * Error codes whose constant names the configuration validator reports as error identifiers.
 */
package pl.com.tt.apdc.vacationmanager.configuration.rest.enums;

public enum ConfigurationRestError {
    GROUP_DOES_NOT_EXIST,
    INVALID_VALUE,
    MISSING_FIELD,
    INVALID_WORKFLOW_STATUS_ID
}
