/*
 * Declares the workflow operations on vacation documents: recalculating vacation days and minutes,
 * clearing period date fields that are not needed, deleting an issue and setting the teams custom
 * field.
 */
package pl.com.tt.apdc.vacationmanager.workflow.service;

import com.atlassian.jira.issue.Issue;

import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

public interface WorkflowService {
	public void updateCalculatedVacationDaysAndMinutes(VacationDocumentModel vacationDocument);

	public void clearUnnecessaryPeriodDatesFields(Issue issue);

	public void deleteIssue(Issue issue);

	public void setTeamsCustomField(Issue issue);
}
