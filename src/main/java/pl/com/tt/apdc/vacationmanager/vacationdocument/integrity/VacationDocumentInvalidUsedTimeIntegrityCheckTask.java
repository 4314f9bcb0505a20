/*
 * Integrity check that finds vacation documents whose stored days or minutes differ from the
 * values computed from their Jira issue, then overwrites the stored values with the issue's.
 * checkAndFixIntegrityIssues scans every document from the DAO and keeps those whose issue exists
 * and whose entity-built approved model disagrees with the issue-built draft model. For each one
 * it builds a localized message with the old and new values, saves the corrected entity and logs
 * the message. The result bean lists one message per corrected document, so an empty list means
 * nothing changed.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.integrity;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.core.integrity.IntegrityCheckTask;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.IntegrityCheckResultBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentDraftModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;

@Named
public class VacationDocumentInvalidUsedTimeIntegrityCheckTask implements IntegrityCheckTask {

    private static final Logger log = LoggerFactory.getLogger(VacationDocumentInvalidUsedTimeIntegrityCheckTask.class);
    /**
     * Identifier reported in IntegrityCheckInfoBean next to the translated task name.
     */
    private static final String INTEGRITY_TASK_ID = "VM_CHECK_DOCUMENT_INVALID_USED_TIME";

    private final I18nHelper i18nHelper;
    private final IssueManager issueManager;
    private final VacationDocumentDAO vacationDocumentDAO;
    private final VacationDocumentFactory vacationDocumentFactory;

    @Inject
    public VacationDocumentInvalidUsedTimeIntegrityCheckTask(@ComponentImport final I18nHelper i18nHelper,
                                                             @ComponentImport final IssueManager issueManager,
                                                             final VacationDocumentDAO vacationDocumentDAO,
                                                             final VacationDocumentFactory vacationDocumentFactory) {
        this.i18nHelper = i18nHelper;
        this.issueManager = issueManager;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.vacationDocumentFactory = vacationDocumentFactory;
    }

    @Override
    public IntegrityCheckInfoBean getIntegrityCheckInfo() {
        return new IntegrityCheckInfoBean(INTEGRITY_TASK_ID, i18nHelper
                .getText("vacationmanager.integrity.check.task.vacation.document.used.time.check.name"));
    }

    @Override
    public IntegrityCheckResultBean checkAndFixIntegrityIssues() {
        // Detection and correction happen in one call; the bean pairs the task info with the list
        // of correction messages.
        return new IntegrityCheckResultBean(getIntegrityCheckInfo(), fixAllVacationDocumentsWithDifferentDataThanIssue());
    }

    /**
     * The mismatched documents are collected first, then mapped. Each surviving document therefore
     * has its issue and both models built twice: once in the filter and again in
     * setUsedTimeFromIssue.
     */
    protected List<String> fixAllVacationDocumentsWithDifferentDataThanIssue() {
        final List<VacationDocumentEntity> vacationDocumentsWithInvalidUsedTime = getVacationDocumentsWithInvalidUsedTime();
        return vacationDocumentsWithInvalidUsedTime.stream()
                .map(this::setUsedTimeFromIssue)
                .collect(Collectors.toList());
    }

    protected String setUsedTimeFromIssue(final VacationDocumentEntity vacationDocumentEntity) {
        // The issue is looked up again instead of being passed along from the filter; only
        // documents whose issue was found there reach this method.
        final Issue issue = issueManager.getIssueObject(vacationDocumentEntity.getIssueId());
        final VacationDocumentApprovedModel modelFromEntity = vacationDocumentFactory.getApprovedInstance(vacationDocumentEntity);
        final VacationDocumentDraftModel modelFromIssue = vacationDocumentFactory.getDraftInstance(issue);

        // Message arguments in order: issue key, document ID, entity days, entity minutes, issue
        // days, issue minutes. For example, it reads 3 days and 0 minutes before against 3 days
        // and 120 minutes after.
        final String message = i18nHelper.getText("vacationmanager.integrity.check.task.vacation.document.used.time.check.process.log",
                issue.getKey(),
                vacationDocumentEntity.getID(),
                modelFromEntity.getCalculatedDays(), modelFromEntity.getCalculatedMinutes(),
                modelFromIssue.getCalculatedDays(), modelFromIssue.getCalculatedMinutes());
        // The update runs before logging, so the log line appears only if save() returned without
        // throwing.
        updateVacationDocumentEntityWithCorrectUsedTime(vacationDocumentEntity, modelFromIssue);
        log.info(message);
        return message;
    }

    protected void updateVacationDocumentEntityWithCorrectUsedTime(final VacationDocumentEntity vacationDocumentEntity,
                                                                   final VacationDocumentDraftModel correctModel) {
        // doubleValue() converts the model's day value to fit the Double column. save() then
        // persists both setters together; Active Objects keeps setter changes only on the entity
        // until save is called.
        vacationDocumentEntity.setCalculatedDays(correctModel.getCalculatedDays().doubleValue());
        vacationDocumentEntity.setCalculatedMinutes(correctModel.getCalculatedMinutes());
        vacationDocumentEntity.save();
    }

    /**
     * Loads every document and does one issue lookup per document, so the cost grows with the size
     * of the table.
     */
    protected List<VacationDocumentEntity> getVacationDocumentsWithInvalidUsedTime() {
        return Arrays.stream(vacationDocumentDAO.getAll())
                .filter(this::isIssueExistsAndHaveInvalidUsedTime)
                .collect(Collectors.toList());
    }

    /**
     * Documents whose issue no longer exists are skipped here;
     * VacationDocumentRemovedIssueIntegrityCheckTask picks those up.
     */
    protected boolean isIssueExistsAndHaveInvalidUsedTime(final VacationDocumentEntity vacationDocumentEntity) {
        final Issue issue = issueManager.getIssueObject(vacationDocumentEntity.getIssueId());
        if (issue == null) {
            return false;
        }
        final VacationDocumentApprovedModel modelFromEntity = vacationDocumentFactory.getApprovedInstance(vacationDocumentEntity);
        final VacationDocumentDraftModel modelFromIssue = vacationDocumentFactory.getDraftInstance(issue);
        return isDataInEntityDifferentFromIssue(modelFromEntity, modelFromIssue);
    }

    protected boolean isDataInEntityDifferentFromIssue(final VacationDocumentApprovedModel modelFromEntity,
                                                       final VacationDocumentDraftModel modelFromIssue) {
        // A document is invalid when either field disagrees. For example, entity 3 days and 0
        // minutes against issue 3 days and 120 minutes is flagged by the minutes check alone.
        return !modelFromEntity.getCalculatedDays().equals(modelFromIssue.getCalculatedDays()) ||
                modelFromEntity.getCalculatedMinutes() != modelFromIssue.getCalculatedMinutes();
    }
}
