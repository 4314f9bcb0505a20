/*
 * Exposes user vacation definitions by delegating storage to the definition DAO and wrapping each
 * returned entity in a UserVacationDefinitionModel built with the issue type manager.
 * Single-record lookups return null when the DAO finds no entity, while list lookups return a new
 * LinkedList that is empty when no entities match. Deletion comes in three depths: delete removes
 * only the definition row, deleteCascade first writes an audit entry and cascades through the
 * definition's instances, and deleteCascadeWithIssues removes the related issues before running
 * deleteCascade.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.audit.UserVacationAuditLog;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.IssueDeleteService;

@Named
public class UserVacationDefinitionServiceImpl implements UserVacationDefinitionService {

    private final UserVacationDefinitionDAO userVacationDefinitionDAO;
    /**
     * Used only by deleteCascade, to find and remove the instances that belong to a definition.
     */
    private final UserVacationInstanceService userVacationInstanceService;
    /**
     * Passed into every UserVacationDefinitionModel this class builds.
     */
    private final IssueTypeManager issueTypeManager;
    /**
     * Used only by deleteCascadeWithIssues, to remove the issues of a definition before the
     * cascade.
     */
    private final IssueDeleteService issueDeleteService;
    /**
     * Receives the deletion record at the start of deleteCascade.
     */
    private final UserVacationAuditLog userVacationAuditLog;

    @Inject
    public UserVacationDefinitionServiceImpl(UserVacationDefinitionDAO userVacationDefinitionDAO, UserVacationInstanceService userVacationInstanceService,
                                             @ComponentImport IssueTypeManager issueTypeManager,
                                             IssueDeleteService issueDeleteService,
                                             UserVacationAuditLog userVacationAuditLog) {
        this.userVacationDefinitionDAO = userVacationDefinitionDAO;
        this.userVacationInstanceService = userVacationInstanceService;
        this.issueTypeManager = issueTypeManager;
        this.issueDeleteService = issueDeleteService;
        this.userVacationAuditLog = userVacationAuditLog;
    }

    @Override
    public UserVacationDefinitionModel create(UserVacationDefinitionModel userVacationDefinitionModel) {
        // The entity returned by the DAO create is wrapped directly, with no null branch like the
        // one in the lookups and update.
        return new UserVacationDefinitionModel(userVacationDefinitionDAO.create(userVacationDefinitionModel), issueTypeManager);
    }

    @Override
    public UserVacationDefinitionModel getByUserId(long userId) {
        // A missing entity is reported as null rather than as an exception, so callers must check
        // the result.
        UserVacationDefinitionEntity entity = userVacationDefinitionDAO.getByUserId(userId);
        if (entity != null) {
            return new UserVacationDefinitionModel(entity, issueTypeManager);
        }
        return null;
    }

    @Override
    public List<UserVacationDefinitionModel> getAllByUserId(long userId) {
        // Each entity becomes its own model, and an empty array from the DAO yields an empty list.
        UserVacationDefinitionEntity[] entities = userVacationDefinitionDAO.getAllByUserId(userId);
        List<UserVacationDefinitionModel> models = new LinkedList<>();
        for (UserVacationDefinitionEntity entity : entities) {
            models.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return models;
    }

    @Override
    public List<UserVacationDefinitionModel> getAll() {
        List<UserVacationDefinitionModel> userVacationDefinitionModelList = new LinkedList<>();
        for (UserVacationDefinitionEntity entity : userVacationDefinitionDAO.getAll()) {
            userVacationDefinitionModelList.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return userVacationDefinitionModelList;
    }

    @Override
    public void deleteAll() {
        // Only the DAO's bulk delete runs: no audit entry is written and no instances are passed
        // to the instance service.
        userVacationDefinitionDAO.deleteAll();
    }

    @Override
    public UserVacationDefinitionModel getById(Integer vacationDefinitionId) {
        UserVacationDefinitionEntity entity = userVacationDefinitionDAO.getById(vacationDefinitionId);
        if (entity != null) {
            return new UserVacationDefinitionModel(entity, issueTypeManager);
        }
        return null;
    }

    @Override
    public boolean delete(UserVacationDefinitionModel model) {
        // Removes only the definition row by its id and returns the DAO's result, without auditing
        // and without touching instances.
        return userVacationDefinitionDAO.delete(model.getId());
    }

    @Override
    public UserVacationDefinitionModel getById(int id) {
        UserVacationDefinitionEntity entity = userVacationDefinitionDAO.getById(id);
        if (entity != null) {
            return new UserVacationDefinitionModel(entity, issueTypeManager);
        }
        return null;
    }

    @Override
    public UserVacationDefinitionModel update(UserVacationDefinitionModel userVacationDefinitionModel) {
        // The DAO receives the model itself, and a null entity from it becomes a null result here.
        UserVacationDefinitionEntity entity = userVacationDefinitionDAO.update(userVacationDefinitionModel);
        if (entity != null) {
            return new UserVacationDefinitionModel(entity, issueTypeManager);
        }
        return null;
    }

    @Override
    public List<UserVacationDefinitionModel> getByUserIdAndVacationKind(long userId, int vacationKindId) {
        UserVacationDefinitionEntity[] entities = userVacationDefinitionDAO.getByUserIdAndVacationKind(userId, vacationKindId);
        List<UserVacationDefinitionModel> models = new LinkedList<>();
        for (UserVacationDefinitionEntity entity : entities) {
            models.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return models;
    }

    @Override
    public List<UserVacationDefinitionModel> getByUserAndVacationKind(ApplicationUser user, int vacationKindId) {
        // Resolves the user to its numeric id and reuses the id-based lookup, so user must be
        // non-null.
        return getByUserIdAndVacationKind(user.getId(), vacationKindId);
    }

    @Override
    public boolean hasAnyDefinitionByUserAndVacationKind(ApplicationUser user, int vacationKindId) {
        // Asks the DAO for existence directly, so no models are built for this check.
        return userVacationDefinitionDAO.hasAnyByUserIdAndVacationKind(user.getId(), vacationKindId);
    }

    @Override
    public List<UserVacationDefinitionModel> getAllByVacationKind(VacationTypeModel vacationKind) {
        // Only the kind's id reaches the DAO; the rest of the VacationTypeModel is not used.
        UserVacationDefinitionEntity[] entities = userVacationDefinitionDAO.getByVacationKind(vacationKind.getId());
        List<UserVacationDefinitionModel> models = new LinkedList<>();
        for (UserVacationDefinitionEntity entity : entities) {
            models.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return models;
    }

    @Override
    public boolean deleteCascade(UserVacationDefinitionModel userVacationDefinition) {
        // The audit entry is written before any deletion runs, while the definition and its
        // instances still exist.
        userVacationAuditLog.logVacationDefinitionDeleted(userVacationDefinition);
        // Instances come in period-start-date order, and each is removed with its own cascade; the
        // definition row is deleted only after all of them, and only its delete result is
        // returned.
        List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinitionOrderedByPeriodStartDate(userVacationDefinition);
        for (UserVacationInstanceModel instance : instances) {
            userVacationInstanceService.deleteCascade(instance);
        }
        return delete(userVacationDefinition);
    }

    @Override
    public boolean deleteCascadeWithIssues(UserVacationDefinitionModel userVacationDefinition) {
        // Issues go first, while the definition and its instances still exist; the audited cascade
        // then runs, and its result is returned.
        issueDeleteService.deleteAllIssuesForVacationDefinition(userVacationDefinition);
        return deleteCascade(userVacationDefinition);
    }

}
