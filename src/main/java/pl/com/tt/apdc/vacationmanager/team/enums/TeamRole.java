/*
 * Team membership roles, stored and matched by their enum name.
 */
package pl.com.tt.apdc.vacationmanager.team.enums;

public enum TeamRole {
    USER,
    SUPERVISOR
}
