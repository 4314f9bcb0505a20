/*
 * Thrown when a chosen date is not a working day for a user; the message carries the date and the
 * user's ID.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.exception;

import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;

public class SelectedDayIsNotWorkingException extends RuntimeException {

    public SelectedDayIsNotWorkingException(ApplicationUser user, LocalDate selectedDay) {
        super("selected day {" + selectedDay + "} is not working for user with ID {" + user.getId() + "}");
    }
}
