/*
 * Packs a Jira ErrorCollection into a VacmanException, so that whoever catches it can read the
 * errors through getErrorCollection. @ConstructorProperties names the single constructor argument
 * as the errorCollection property.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.exception;

import com.atlassian.jira.util.ErrorCollection;

import java.beans.ConstructorProperties;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;

public class UpdateIssueException extends VacmanException {

    private ErrorCollection errorCollection;

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }


    @ConstructorProperties({ "errorCollection" })
    public UpdateIssueException(final ErrorCollection errorCollection) {
        this.errorCollection = errorCollection;
    }
}
