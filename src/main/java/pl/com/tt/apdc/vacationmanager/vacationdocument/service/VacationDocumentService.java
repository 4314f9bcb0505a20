/*
 * Declares the write side for vacation documents: creating one from a vacation instance and its
 * issue, listing an instance's approved documents, updating, and deleting by model, by issue id,
 * in cascade or all at once, with each single delete returning a boolean outcome.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.issue.Issue;

import java.util.List;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

public interface VacationDocumentService {


    VacationDocumentModel create(UserVacationInstanceModel instance, Issue documentIssue);

    List<VacationDocumentApprovedModel> getByVacationInstance(UserVacationInstanceModel vacationInstance);


    boolean delete(VacationDocumentApprovedModel vacationDocumentApproved);

    boolean deleteWithIssueId(Long issueId);

    boolean deleteCascade(VacationDocumentApprovedModel vacationDocumentApproved);

    void deleteAll();

    void update(VacationDocumentApprovedModel updatedVacationDocument);
}
