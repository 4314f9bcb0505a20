/*
 * Deletes the Jira issues that back vacation documents. deleteAllIssuesForVacationDefinition goes
 * from a vacation definition to its vacation instances, then from each instance to its vacation
 * documents, and hands each document's issue to deleteIssue. deleteIssue calls the issue manager
 * and reports success as a boolean instead of throwing.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class IssueDeleteService {

    private static final Logger log = LoggerFactory.getLogger(IssueDeleteService.class);

    private final UserVacationInstanceService userVacationInstanceService;
    private final VacationDocumentService vacationDocumentService;
    private final IssueManager issueManager;

    @Inject
    public IssueDeleteService(UserVacationInstanceService userVacationInstanceService,
                              VacationDocumentService vacationDocumentService,
                              @ComponentImport IssueManager issueManager) {
        this.userVacationInstanceService = userVacationInstanceService;
        this.vacationDocumentService = vacationDocumentService;
        this.issueManager = issueManager;
    }

    /**
     * Deletes all issues related to taken vacations period by this vacation definition.
     */
    public void deleteAllIssuesForVacationDefinition(UserVacationDefinitionModel vacationDefinition) {
        // Instances are processed in the order the instance service returns them. A failed
        // deletion is logged inside deleteIssue and the stream moves on to the next issue, because
        // the boolean result is discarded here.
        userVacationInstanceService.getByDefinitionOrderedByPeriodStartDate(vacationDefinition)
                .stream()
                .map(vacationDocumentService::getByVacationInstance)
                .flatMap(Collection::stream)
                .map(VacationDocumentModel::getIssue)
                .forEach(this::deleteIssue);
    }

    public boolean deleteIssue(Issue issue) {
        try {
            // Removes the issue without dispatching issue events, so listeners for issue deletion
            // are not notified.
            this.issueManager.deleteIssueNoEvent(issue);
            return true;
        } catch (RemoveException re) {
            // RemoveException stops here, and the caller sees only false. Other runtime exceptions
            // are not caught.
            log.error("Cannot delete issue: {}, cause: {}", issue, re);
            re.printStackTrace();
        }
        return false;
    }

}
