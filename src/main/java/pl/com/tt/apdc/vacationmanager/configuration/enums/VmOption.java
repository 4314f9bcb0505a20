/*
 * Select options whose ids the entity stores: three period types and two half-day choices.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum VmOption {
    PERIOD_TYPE_DAILY,
    PERIOD_TYPE_HALF_DAILY,
    PERIOD_TYPE_HOURLY,
    HALF_DAY_AM,
    HALF_DAY_PM
}
