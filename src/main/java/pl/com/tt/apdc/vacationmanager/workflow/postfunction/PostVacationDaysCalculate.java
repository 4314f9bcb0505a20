/*
 * Recalculates the vacation time of a vacation document during a transition and tidies the related
 * fields. execute takes the issue from the transient vars and wraps it as a draft vacation
 * document for the calculation. It then passes the raw issue to WorkflowService to clear the
 * period date fields and to set the teams field, in that order.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;
import pl.com.tt.apdc.vacationmanager.workflow.service.WorkflowService;

/**
 * Post Function calculating the vacation days/minutes of the document, clearing unnecessary period date fields
 * and setting the teams field.
 */

@Named
public class PostVacationDaysCalculate extends AbstractJiraFunctionProvider {

    private final WorkflowService workflowService;
    private final VacationDocumentFactory vacationDocumentFactory;

    @Inject
    public PostVacationDaysCalculate(WorkflowService workflowService, VacationDocumentFactory vacationDocumentFactory) {
        this.workflowService = workflowService;
        this.vacationDocumentFactory = vacationDocumentFactory;
    }

    @Override
    public void execute(final Map transientVars, final Map args, final PropertySet ps) throws WorkflowException {
        MutableIssue issue = getIssue(transientVars);
        // The calculation works on the document view of the issue, while the two steps after it
        // take the issue itself.
        workflowService.updateCalculatedVacationDaysAndMinutes(vacationDocumentFactory.getDraftInstance(issue));
        workflowService.clearUnnecessaryPeriodDatesFields(issue);
        workflowService.setTeamsCustomField(issue);
    }
}
