/*
 * Exception for a failed project creation that can carry either a single message or a collection
 * of messages.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.exception;

import java.util.Collection;
import java.util.LinkedList;

public class ProjectCreateException extends Exception {

    private Collection<String> messages;

    public ProjectCreateException() {
    }

    public ProjectCreateException(String message) {
        super(message);
    }

    public ProjectCreateException(Collection<String> messages) {
        this.messages = messages;
    }

    public ProjectCreateException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProjectCreateException(Throwable cause) {
        super(cause);
    }

    /**
     * The list is created on first use, so messages can be added after any constructor.
     */
    public void addMessage(String message) {
        if (messages == null) {
            messages = new LinkedList<>();
        }
        messages.add(message);
    }

    /**
     * Returns null when no collection was passed in and no message was added. Otherwise it returns
     * the stored collection itself.
     */
    public Collection<String> getMessages() {
        return messages;
    }
}
