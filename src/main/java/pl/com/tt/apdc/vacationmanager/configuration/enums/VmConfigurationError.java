/*
 * Categories of configuration element that an error can concern.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum VmConfigurationError {
    PROJECT, ISSUE_TYPE, FIELD, GROUP
}
