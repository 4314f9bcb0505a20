/*
 * Names the two kinds of team member a REST request can add or remove: a single user or a whole
 * group.
 */
package pl.com.tt.apdc.vacationmanager.team.rest.enums;

public enum TeamRestMemberType {
    GROUP,
    USER

}
