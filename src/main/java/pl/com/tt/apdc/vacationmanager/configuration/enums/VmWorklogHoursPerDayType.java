/*
 * Two possible sources for worklog hours per day, stored in the configuration entity.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum VmWorklogHoursPerDayType {
    JIRA_TIMETRACKING,
    VACMAN_WORKWEEK_SCHEME
}
