/*
 * Kinds of scheme or layout whose ids the configuration entity stores.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum VmScheme {
    FIELD_CONFIG_SCHEME,
    FIELD_SCREEN_SCHEME,
    ISSUE_TYPE_SCREEN_SCHEME,
    FIELD_LAYOUT_SCHEME,
    FIELD_LAYOUT
}
