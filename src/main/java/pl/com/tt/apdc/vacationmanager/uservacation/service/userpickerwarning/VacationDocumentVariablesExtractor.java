/*
 * Contract for strategies that turn a vacation document into named string variables: one map for
 * leave already under way and one for leave still to come. The accepts method tells whether a
 * strategy fits a given document.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning;

import java.util.Map;

import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

public interface VacationDocumentVariablesExtractor {
    Map<String, String> extractForUndergoingLeave(VacationDocumentModel vacationDocument);
    Map<String, String> extractForUpcomingLeave(VacationDocumentModel vacationDocument);
    boolean accepts(VacationDocumentModel vacationDocument);
}
