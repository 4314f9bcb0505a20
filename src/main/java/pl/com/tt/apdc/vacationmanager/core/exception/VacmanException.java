/*
 * A checked exception whose constructors only forward the message, the cause and the suppression
 * and stack-trace flags to Exception. Callers must catch it or declare it.
 */
package pl.com.tt.apdc.vacationmanager.core.exception;

public class VacmanException extends Exception {
    public VacmanException() {
    }

    public VacmanException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public VacmanException(String message, Throwable cause) {
        super(message, cause);
    }

    public VacmanException(String message) {
        super(message);
    }

    public VacmanException(Throwable cause) {
        super(cause);
    }
}
