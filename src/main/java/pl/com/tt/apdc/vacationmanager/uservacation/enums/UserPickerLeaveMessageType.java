/*
 * Distinguishes a current leave from an upcoming one.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.enums;

public enum UserPickerLeaveMessageType {
    ON_LEAVE, UPCOMING_LEAVE
}
