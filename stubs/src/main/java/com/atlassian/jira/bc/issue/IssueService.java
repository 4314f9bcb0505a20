// Stand-in for Jira's IssueService: validates and applies creates, updates, workflow transitions and deletes of
// issues, with ErrorCollection results. Field values given as strings are converted by the custom field's type.
// Creating runs the workflow's initial action and a transition runs the chosen action (WorkflowRunner); the host
// hands in how the plug-in's validator and function classes named in the workflow are made (setModuleFactory).
// Written from the plug-in's calls.
package com.atlassian.jira.bc.issue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.ResolutionManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueFieldConstants;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueInputParametersImpl;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.WarningCollection;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.inject.Named;

@Named
public class IssueService {
    private static final String PROJECT_ID = "pid";

    private final IssueManager issueManager;
    private final IssueTypeManager issueTypeManager;
    private final ProjectManager projectManager;
    private final UserManager userManager;
    private final CustomFieldManager customFieldManager;
    private final WorkflowManager workflowManager;
    private final WorkflowRunner workflowRunner;

    public IssueService(IssueManager issueManager, IssueTypeManager issueTypeManager, StatusManager statusManager,
                        ResolutionManager resolutionManager, ProjectManager projectManager, UserManager userManager,
                        CustomFieldManager customFieldManager, WorkflowManager workflowManager,
                        EventPublisher eventPublisher) {
        this.issueManager = issueManager;
        this.issueTypeManager = issueTypeManager;
        this.projectManager = projectManager;
        this.userManager = userManager;
        this.customFieldManager = customFieldManager;
        this.workflowManager = workflowManager;
        this.workflowRunner = new WorkflowRunner(issueManager, statusManager, resolutionManager, userManager, eventPublisher);
    }

    /**
     * Host hook: how an instance of a validator or function class named in a workflow (arg "class.name") is made,
     * e.g. by autowiring the plug-in's class. Answering null for a class name makes the run fail with an error.
     */
    public void setModuleFactory(Function<String, Object> classNameToInstance) {
        workflowRunner.setModuleFactory(classNameToInstance);
    }

    public IssueInputParameters newIssueInputParameters() {
        return new IssueInputParametersImpl();
    }

    /**
     * Builds the new issue from the parameters: project ("pid"), issue type and summary are required; the reporter
     * defaults to the user. Field values that do not convert are errors keyed by the field id.
     */
    public CreateValidationResult validateCreate(ApplicationUser user, IssueInputParameters issueInputParameters) {
        // The user is used here only as the default reporter: this stub makes no permission check,
        // unlike Jira, whose validateCreate reports an error when the user lacks permission to
        // create issues in the project.
        ErrorCollection errors = new ErrorCollection();
        IssueImpl issue = new IssueImpl();
        applyParameters(issue, issueInputParameters, errors);
        Map<String, String[]> parameters = issueInputParameters.getActionParameters();
        if (issue.getProjectId() == null && !errors.getErrors().containsKey(PROJECT_ID)) {
            errors.addError(PROJECT_ID, "You must specify a valid project.");
        }
        if (issue.getIssueType() == null && !errors.getErrors().containsKey(IssueFieldConstants.ISSUE_TYPE)) {
            errors.addError(IssueFieldConstants.ISSUE_TYPE, "You must specify an issue type.");
        }
        if (issue.getSummary() == null || issue.getSummary().trim().isEmpty()) {
            errors.addError(IssueFieldConstants.SUMMARY, "You must specify a summary of the issue.");
        }
        if (!parameters.containsKey(IssueFieldConstants.REPORTER)) {
            issue.setReporter(user);
        }
        return new CreateValidationResult(issue, errors);
    }

    /**
     * Creates the issue through its workflow's initial action: validators, status of the result step, store,
     * post-functions, event. The result holds no issue when it failed.
     */
    public IssueResult create(ApplicationUser user, CreateValidationResult createValidationResult) {
        if (!createValidationResult.isValid()) {
            return new IssueResult(null, createValidationResult.getErrorCollection());
        }
        MutableIssue issue = createValidationResult.getIssue();
        ErrorCollection errors = new ErrorCollection();
        JiraWorkflow workflow = workflowManager.getWorkflow(issue);
        if (workflow == null || workflow.getDescriptor() == null || workflow.getDescriptor().getInitialActions().isEmpty()) {
            errors.addErrorMessage("No workflow with an initial action is associated with project "
                    + issue.getProjectId() + " and issue type " + issue.getIssueTypeId() + ".");
            return new IssueResult(null, errors);
        }
        ActionDescriptor initialAction = (ActionDescriptor) workflow.getDescriptor().getInitialActions().get(0);
        boolean created = workflowRunner.run(user, issue, workflow, initialAction, null, true, errors);
        return new IssueResult(created ? issue : null, errors);
    }

    /** A copy of the issue with the parameters' values set on it. */
    public UpdateValidationResult validateUpdate(ApplicationUser user, Long issueId, IssueInputParameters issueInputParameters) {
        // The user is ignored: this stub makes no permission check, unlike Jira, which reports an
        // error when the user may not edit the issue.
        ErrorCollection errors = new ErrorCollection();
        MutableIssue issue = issueManager.getIssueObject(issueId);
        if (issue == null) {
            errors.addErrorMessage("The issue no longer exists.");
            return new UpdateValidationResult(null, errors);
        }
        applyParameters(issue, issueInputParameters, errors);
        return new UpdateValidationResult(issue, errors);
    }

    /** Stores the change and publishes ISSUE_UPDATED (when something changed), sending mail. */
    public IssueResult update(ApplicationUser user, UpdateValidationResult updateValidationResult) {
        return update(user, updateValidationResult, EventDispatchOption.ISSUE_UPDATED, true);
    }

    public IssueResult update(ApplicationUser user, UpdateValidationResult updateValidationResult,
                              EventDispatchOption eventDispatchOption, boolean sendMail) {
        if (!updateValidationResult.isValid()) {
            return new IssueResult(updateValidationResult.getIssue(), updateValidationResult.getErrorCollection());
        }
        MutableIssue issue = updateValidationResult.getIssue();
        issueManager.updateIssue(user, issue, eventDispatchOption, sendMail);
        return new IssueResult(issue, new ErrorCollection());
    }

    /**
     * Valid when the action leaves the step linked to the issue's status (or is a global action). The parameters'
     * values are set on a copy of the issue; the comment (under "comment") goes with the transition.
     */
    public TransitionValidationResult validateTransition(ApplicationUser user, Long issueId, int actionId,
                                                         IssueInputParameters issueInputParameters) {
        ErrorCollection errors = new ErrorCollection();
        MutableIssue issue = issueManager.getIssueObject(issueId);
        if (issue == null) {
            errors.addErrorMessage("The issue no longer exists.");
            return new TransitionValidationResult(null, errors, null, null, null);
        }
        JiraWorkflow workflow = workflowManager.getWorkflow(issue);
        // No permission check is made for the user, unlike Jira, which only lets a user run a
        // transition they are permitted to perform.
        ActionDescriptor action = workflow == null ? null : findAvailableAction(workflow, issue, actionId);
        if (action == null) {
            errors.addErrorMessage("It seems that you have tried to perform a workflow operation (" + actionId
                    + ") that is not valid for the current state of this issue (" + issue.getKey() + ").");
            return new TransitionValidationResult(issue, errors, workflow, null, null);
        }
        applyParameters(issue, issueInputParameters, errors);
        return new TransitionValidationResult(issue, errors, workflow, action,
                issueInputParameters.getCommentValue());
    }

    /**
     * Runs the action: validators, status of the result step, store, comment, post-functions, event. Errors of
     * validators and functions come back in the result; a failed run leaves the issue in its former status.
     */
    public IssueResult transition(ApplicationUser user, TransitionValidationResult transitionValidationResult) {
        if (!transitionValidationResult.isValid()) {
            return new IssueResult(transitionValidationResult.getIssue(), transitionValidationResult.getErrorCollection());
        }
        ErrorCollection errors = new ErrorCollection();
        MutableIssue issue = transitionValidationResult.getIssue();
        workflowRunner.run(user, issue, transitionValidationResult.workflow, transitionValidationResult.action,
                transitionValidationResult.comment, false, errors);
        return new IssueResult(issue, errors);
    }

    public DeleteValidationResult validateDelete(ApplicationUser user, Long issueId) {
        // The user is ignored: this stub makes no permission check, unlike Jira, which reports an
        // error when the user may not delete the issue.
        ErrorCollection errors = new ErrorCollection();
        MutableIssue issue = issueManager.getIssueObject(issueId);
        if (issue == null) {
            errors.addErrorMessage("The issue no longer exists.");
        }
        return new DeleteValidationResult(issue, errors);
    }

    /** Removes the issue and publishes ISSUE_DELETED; the errors of a failed delete. */
    public ErrorCollection delete(ApplicationUser user, DeleteValidationResult deleteValidationResult) {
        if (!deleteValidationResult.isValid()) {
            return deleteValidationResult.getErrorCollection();
        }
        ErrorCollection errors = new ErrorCollection();
        try {
            issueManager.deleteIssue(user, deleteValidationResult.getIssue(), EventDispatchOption.ISSUE_DELETED, true);
        } catch (RemoveException e) {
            errors.addErrorMessage(e.getMessage());
        }
        return errors;
    }

    /**
     * An action is found by its id alone, among the linked step's actions and then the global
     * ones; its conditions are not evaluated. In Jira, by contrast, an action whose conditions
     * fail for the user is not available, so validation fails.
     */
    private ActionDescriptor findAvailableAction(JiraWorkflow workflow, MutableIssue issue, int actionId) {
        WorkflowDescriptor descriptor = workflow.getDescriptor();
        if (descriptor == null) {
            return null;
        }
        StepDescriptor step = workflow.getLinkedStep(issue.getStatus());
        if (step != null) {
            for (Object action : step.getActions()) {
                if (((ActionDescriptor) action).getId() == actionId) {
                    return (ActionDescriptor) action;
                }
            }
        }
        for (Object action : descriptor.getGlobalActions()) {
            if (((ActionDescriptor) action).getId() == actionId) {
                return (ActionDescriptor) action;
            }
        }
        return null;
    }

    /** Sets the values given (by field id) on the issue; a value that does not convert is an error for its field. */
    private void applyParameters(MutableIssue issue, IssueInputParameters issueInputParameters, ErrorCollection errors) {
        for (Map.Entry<String, String[]> parameter : issueInputParameters.getActionParameters().entrySet()) {
            String fieldId = parameter.getKey();
            List<String> values = parameter.getValue() == null ? Arrays.asList((String) null) : Arrays.asList(parameter.getValue());
            String value = values.isEmpty() || values.get(0) == null || values.get(0).trim().isEmpty() ? null : values.get(0).trim();
            switch (fieldId) {
                case PROJECT_ID:
                    setProject(issue, value, errors);
                    break;
                case IssueFieldConstants.ISSUE_TYPE:
                    IssueType issueType = issueTypeManager.getIssueType(value);
                    if (issueType == null) {
                        errors.addError(fieldId, "The issue type selected is invalid.");
                    } else {
                        issue.setIssueType(issueType);
                    }
                    break;
                case IssueFieldConstants.SUMMARY:
                    issue.setSummary(values.get(0));
                    break;
                case IssueFieldConstants.DESCRIPTION:
                    issue.setDescription(values.get(0));
                    break;
                case IssueFieldConstants.REPORTER:
                case IssueFieldConstants.ASSIGNEE:
                    setUser(issue, fieldId, value, errors);
                    break;
                case IssueFieldConstants.COMMENT:
                    // goes with the transition, not onto the issue
                    break;
                default:
                    setCustomFieldValue(issue, fieldId, values, errors);
            }
        }
    }

    private void setProject(MutableIssue issue, String value, ErrorCollection errors) {
        Long projectId = null;
        try {
            projectId = value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            // reported below
        }
        if (projectId == null || projectManager.getProjectObj(projectId) == null) {
            errors.addError(PROJECT_ID, "You must specify a valid project.");
        } else {
            issue.setProjectId(projectId);
        }
    }

    private void setUser(MutableIssue issue, String fieldId, String userName, ErrorCollection errors) {
        ApplicationUser fieldUser = userName == null ? null : userManager.getUserByName(userName);
        if (userName != null && fieldUser == null) {
            errors.addError(fieldId, "User '" + userName + "' does not exist.");
        } else if (IssueFieldConstants.REPORTER.equals(fieldId)) {
            if (fieldUser == null) {
                errors.addError(fieldId, "You must specify a reporter.");
            } else {
                issue.setReporter(fieldUser);
            }
        } else {
            issue.setAssignee(fieldUser);
        }
    }

    @SuppressWarnings("unchecked")
    private void setCustomFieldValue(MutableIssue issue, String fieldId, List<String> values, ErrorCollection errors) {
        CustomField customField = customFieldManager.getCustomFieldObject(fieldId);
        if (customField == null) {
            errors.addError(fieldId, "Field '" + fieldId + "' does not exist.");
            return;
        }
        try {
            issue.setCustomFieldValue(customField, customField.getCustomFieldType().getValueFromStrings(values));
        } catch (IllegalArgumentException e) {
            errors.addError(fieldId, "Invalid value for " + customField.getName() + ": " + e.getMessage());
        }
    }

    /** The outcome of a service call: the issue and the errors (and warnings) it gave. */
    public static class IssueResult {
        private final MutableIssue issue;
        private final ErrorCollection errorCollection;
        private final WarningCollection warningCollection = new WarningCollection();

        public IssueResult(MutableIssue issue, ErrorCollection errorCollection) {
            this.issue = issue;
            this.errorCollection = errorCollection;
        }

        /** Null when a create failed. */
        public MutableIssue getIssue() {
            return issue;
        }

        public boolean isValid() {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection() {
            return errorCollection;
        }

        public WarningCollection getWarningCollection() {
            return warningCollection;
        }
    }

    public static class CreateValidationResult extends IssueResult {
        public CreateValidationResult(MutableIssue issue, ErrorCollection errorCollection) {
            super(issue, errorCollection);
        }
    }

    public static class UpdateValidationResult extends IssueResult {
        public UpdateValidationResult(MutableIssue issue, ErrorCollection errorCollection) {
            super(issue, errorCollection);
        }
    }

    public static class TransitionValidationResult extends IssueResult {
        private final JiraWorkflow workflow;
        private final ActionDescriptor action;
        private final String comment;

        TransitionValidationResult(MutableIssue issue, ErrorCollection errorCollection, JiraWorkflow workflow,
                                   ActionDescriptor action, String comment) {
            super(issue, errorCollection);
            this.workflow = workflow;
            this.action = action;
            this.comment = comment;
        }
    }

    public static class DeleteValidationResult extends IssueResult {
        public DeleteValidationResult(MutableIssue issue, ErrorCollection errorCollection) {
            super(issue, errorCollection);
        }
    }
}
