/*
 * Error codes for upcoming-vacation REST requests involving teams.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.enums;

public enum UpcomingVacationsRestError {
    TEAM_NOT_EXIST, NO_TEAM_PERMISSION, TEAM_STATISTICS_NOT_ALLOWED
}
