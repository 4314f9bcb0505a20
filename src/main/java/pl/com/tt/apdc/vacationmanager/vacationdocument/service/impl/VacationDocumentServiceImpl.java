/*
 * Handles writes and instance lookups for vacation documents by delegating to the DAO and using
 * the factory to convert between issues, entities and models. Creation turns the issue into a
 * draft model, lets the DAO persist it against the vacation instance, and returns the stored
 * entity as an approved model.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service.impl;

import com.atlassian.jira.issue.Issue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

@Named
public class VacationDocumentServiceImpl implements VacationDocumentService {

    private final VacationDocumentDAO vacationDocumentDAO;
    private final VacationDocumentFactory vacationDocumentFactory;

    @Inject
    public VacationDocumentServiceImpl(VacationDocumentDAO vacationDocumentDAO, VacationDocumentFactory vacationDocumentFactory) {
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.vacationDocumentFactory = vacationDocumentFactory;
    }


    @Override
    public VacationDocumentModel create(UserVacationInstanceModel instance, Issue documentIssue) {
        // The draft model built from the issue is what the DAO receives. The caller gets the
        // entity the DAO returns, converted to an approved model, not the draft.
        VacationDocumentEntity entity = vacationDocumentDAO.create(instance, vacationDocumentFactory.getDraftInstance(documentIssue));
        return vacationDocumentFactory.getApprovedInstance(entity);
    }

    @Override
    public List<VacationDocumentApprovedModel> getByVacationInstance(UserVacationInstanceModel vacationInstance) {
        return Arrays.stream(vacationDocumentDAO.getByInstanceId(vacationInstance.getId()))
                .map(vacationDocumentFactory::getApprovedInstance)
                .collect(Collectors.toList());
    }

    @Override
    public boolean delete(VacationDocumentApprovedModel vacationDocumentApproved) {
        // The model's id is boxed to Integer for the id-based delete, and the boolean comes
        // straight from the DAO.
        return vacationDocumentDAO.delete(Integer.valueOf(vacationDocumentApproved.getId()));
    }

    @Override
    public boolean deleteWithIssueId(Long issueId) {
        // Returns true only when an entity with this issue id exists and is passed to delete. When
        // the lookup gives null, nothing is deleted and false is returned.
        final VacationDocumentEntity entity = vacationDocumentDAO.getByIssueId(issueId);
        if (entity != null) {
            vacationDocumentDAO.delete(entity);
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteCascade(VacationDocumentApprovedModel vacationDocumentApproved) {
        // Delegates to delete, so its result and behaviour are the same.
        return delete(vacationDocumentApproved); // currently nothing to cascade
    }

    @Override
    public void deleteAll() {
        vacationDocumentDAO.deleteAll();
    }

    @Override
    public void update(VacationDocumentApprovedModel updatedVacationDocument) {
        vacationDocumentDAO.update(updatedVacationDocument);
    }
}
