/*
 * Triggers a further transition on the issue whose transition runs this post function, acting as
 * the currently logged-in user. execute takes the issue from the transient vars and asks
 * IssueService to validate the transition with no field input. Only when validation succeeds does
 * it perform the transition with the same user. The validation result carries the issue and the
 * action into the transition call, so validation must come first.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueInputParametersImpl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Post Function running workflow action 31 on the issue as the logged in user, if the transition is valid.
 */
@Named
public class PostVacationAutoSupervisiorSend extends AbstractJiraFunctionProvider {

    private final StatusManager statusManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final WorkflowManager workflowManager;
    private final IssueService issueService;

    @Inject
    public PostVacationAutoSupervisiorSend(@ComponentImport StatusManager statusManager,
                                           @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                                           @ComponentImport WorkflowManager workflowManager,
                                           @ComponentImport IssueService issueService) {
        this.workflowManager = workflowManager;
        this.statusManager = statusManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueService = issueService;
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet pss) throws WorkflowException {

        Issue issue = getIssue(transientVars);

        // The input parameters are empty, so the triggered transition submits no field changes.
        IssueInputParameters issueInputParameters = new IssueInputParametersImpl();

        IssueService.TransitionValidationResult validationResult =
                issueService.validateTransition(jiraAuthenticationContext.getLoggedInUser(), issue.getId(), 31, issueInputParameters);

        // An invalid transition is skipped without an exception, so the calling transition still
        // completes. Examples are an action that is not available from the issue's current status
        // or one the user may not perform.
        if (validationResult.isValid()) {
            issueService.transition(jiraAuthenticationContext.getLoggedInUser(), validationResult);
        }
    }
}
