/*
 * Thrown when no vacation instance matches a vacation request; the message embeds the request's
 * own string form.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.exception;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;

public class NoInstanceWithSufficientFreeTimeException extends RuntimeException {

    public NoInstanceWithSufficientFreeTimeException(UserVacationRequest userVacationRequest) {
        super("there is no matching vacation instance for vacation request: " + userVacationRequest);
    }
}
