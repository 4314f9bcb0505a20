/*
 * Integrity check that finds vacation documents whose Jira issue can no longer be loaded and
 * cancels the vacation time they recorded. checkAndFixIntegrityIssues pulls all documents from the
 * DAO and keeps those for which IssueManager returns null. For each one it builds a localized
 * message with the document ID, issue ID, days and reporter, logs it, and calls
 * UserVacationService.cancelVacation with the stored days and minutes. The result bean holds one
 * message per affected document.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.integrity;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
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
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity.VacationDocumentEntity;

@Named
public class VacationDocumentRemovedIssueIntegrityCheckTask implements IntegrityCheckTask {

    private static final Logger log = LoggerFactory.getLogger(VacationDocumentRemovedIssueIntegrityCheckTask.class);
    /**
     * Identifier returned in IntegrityCheckInfoBean with the translated task name.
     */
    private static final String INTEGRITY_TASK_ID = "VM_CHECK_DOCUMENT";

    private final I18nHelper i18nHelper;
    private final IssueManager issueManager;
    private final UserVacationService userVacationService;
    private final VacationDocumentDAO vacationDocumentDAO;

    @Inject
    public VacationDocumentRemovedIssueIntegrityCheckTask(@ComponentImport final I18nHelper i18nHelper,
                                                          @ComponentImport final IssueManager issueManager,
                                                          final UserVacationService userVacationService,
                                                          final VacationDocumentDAO vacationDocumentDAO) {
        this.i18nHelper = i18nHelper;
        this.issueManager = issueManager;
        this.userVacationService = userVacationService;
        this.vacationDocumentDAO = vacationDocumentDAO;
    }

    @Override
    public IntegrityCheckInfoBean getIntegrityCheckInfo() {
        return new IntegrityCheckInfoBean(INTEGRITY_TASK_ID, i18nHelper
                .getText("vacationmanager.integrity.check.task.vacation.document.issue.check.name"));
    }

    @Override
    public IntegrityCheckResultBean checkAndFixIntegrityIssues() {
        // Finding and cancelling run in one call; the returned bean lists one message per orphaned
        // document.
        return new IntegrityCheckResultBean(getIntegrityCheckInfo(), removeAllVacationDocumentsWithoutIssue());
    }

    /**
     * Documents are handled one by one in stream order. If cancelVacation throws for one of them,
     * the stream stops, the rest go unprocessed and no result bean is returned.
     */
    protected List<String> removeAllVacationDocumentsWithoutIssue() {
        final List<VacationDocumentEntity> vacationDocumentsWithoutIssue = getVacationDocumentsWithoutIssue();
        return vacationDocumentsWithoutIssue.stream().map(this::removeVacationDocumentWithoutIssue)
                .collect(Collectors.toList());
    }

    /**
     * The message argument order is document ID, issue ID, calculated days, reporter ID; minutes
     * are not included in the text.
     */
    protected String removeVacationDocumentWithoutIssue(VacationDocumentEntity vacationDocumentEntity) {
        final String message = i18nHelper
                .getText("vacationmanager.integrity.check.task.vacation.document.issue.check.process.log",
                        vacationDocumentEntity.getID(),
                        vacationDocumentEntity.getIssueId(),
                        vacationDocumentEntity.getCalculatedDays(), vacationDocumentEntity.getReporterId());

        // Logged before the cancel call, so the message is recorded even if cancellation then
        // fails.
        log.info(message);
        // Stored days are passed twice and stored minutes twice, keyed by issue ID. For example, a
        // document with 2.5 days and 0 minutes sends 2.5, 2.5, 0, 0. BigDecimal.valueOf goes
        // through the double's string form, so 2.5 stays exactly 2.5, and the Double is unboxed,
        // so days must be set.
        userVacationService.cancelVacation(vacationDocumentEntity.getIssueId(),
                BigDecimal.valueOf(vacationDocumentEntity.getCalculatedDays()),
                BigDecimal.valueOf(vacationDocumentEntity.getCalculatedDays()),
                vacationDocumentEntity.getCalculatedMinutes(),
                vacationDocumentEntity.getCalculatedMinutes());
        return message;
    }

    /**
     * Scans every stored document, with one issue lookup each.
     */
    protected List<VacationDocumentEntity> getVacationDocumentsWithoutIssue() {
        return Arrays.stream(vacationDocumentDAO.getAll())
                .filter(this::issueRelatedToVacationDocumentNotExists).collect(Collectors.toList());
    }

    /**
     * A document counts as orphaned only when IssueManager returns null for its issue ID.
     */
    protected boolean issueRelatedToVacationDocumentNotExists(final VacationDocumentEntity vacationDocumentEntity) {
        return issueManager.getIssueObject(vacationDocumentEntity.getIssueId()) == null;
    }
}
