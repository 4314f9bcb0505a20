// Part of the stand-in for Jira's IssueService: runs one workflow action (osworkflow descriptor) on an issue.
// Order: the action's and its result's validators (the first that refuses ends the run, as osworkflow does);
// pre-functions; the issue moves to the status linked to the result step ("jira.status.id") and is stored (created,
// for an initial action), with the comment; post-functions of the result, then of the action; the issue's remaining
// changes are stored; the issue event is published (by a FireIssueEventFunction in the descriptor, else ISSUE_CREATED /
// ISSUE_GENERICEVENT at the end).
// Validators and functions are made by the host's module factory from their "class.name" arg; the few Jira system
// functions a workflow names are done here. transientVars: issue, originalissueobject, actionId, comment, context,
// entry. Written from the plug-in's calls.
package com.atlassian.jira.bc.issue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.ResolutionManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.ResultDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;
import com.opensymphony.workflow.spi.SimpleWorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WorkflowRunner {
    private static final Logger log = LoggerFactory.getLogger(WorkflowRunner.class);

    private static final String CLASS_NAME_ARG = "class.name";
    private static final String SYSTEM_CLASS_PREFIX = "com.atlassian.jira.";

    private final IssueManager issueManager;
    private final StatusManager statusManager;
    private final ResolutionManager resolutionManager;
    private final UserManager userManager;
    private final EventPublisher eventPublisher;
    private volatile Function<String, Object> moduleFactory = className -> null;

    WorkflowRunner(IssueManager issueManager, StatusManager statusManager, ResolutionManager resolutionManager,
                   UserManager userManager, EventPublisher eventPublisher) {
        this.issueManager = issueManager;
        this.statusManager = statusManager;
        this.resolutionManager = resolutionManager;
        this.userManager = userManager;
        this.eventPublisher = eventPublisher;
    }

    void setModuleFactory(Function<String, Object> moduleFactory) {
        this.moduleFactory = moduleFactory;
    }

    /**
     * Runs the action on the issue (creating it when create is true). False, with the errors added, when a validator
     * rejects the issue or a function fails; a failed run leaves a created issue out and a transitioned issue in its
     * former status and resolution.
     */
    boolean run(ApplicationUser user, MutableIssue issue, JiraWorkflow workflow, ActionDescriptor action,
                String comment, boolean create, ErrorCollection errors) {
        MutableIssue original = create ? null : issueManager.getIssueObject(issue.getId());
        Map<String, Object> transientVars = new HashMap<>();
        transientVars.put("issue", issue);
        transientVars.put("originalissueobject", original);
        transientVars.put("actionId", action.getId());
        if (comment != null) {
            transientVars.put("comment", comment);
        }
        transientVars.put("context", new CallerContext(user));
        // The workflow entry takes the issue's id, or 0 when creating. In Jira the entry has its
        // own id, which is stored as the issue's workflow id.
        transientVars.put("entry", new SimpleWorkflowEntry(create ? 0L : issue.getId(), workflow.getName(),
                WorkflowEntry.ACTIVATED));

        // Only the unconditional result is used, and the action's conditions are never checked.
        // osworkflow instead takes the first conditional result whose conditions pass, and it
        // refuses actions whose conditions fail.
        ResultDescriptor result = action.getUnconditionalResult();
        List<ValidatorDescriptor> validators = new ArrayList<>();
        addAll(validators, action.getValidators());
        if (result != null) {
            addAll(validators, result.getValidators());
        }
        for (ValidatorDescriptor validator : validators) {
            runValidator(validator, transientVars, errors);
            if (errors.hasAnyErrors()) {
                return false;
            }
        }

        RunState state = new RunState(user);
        try {
            List<FunctionDescriptor> preFunctions = new ArrayList<>();
            addAll(preFunctions, action.getPreFunctions());
            if (result != null) {
                addAll(preFunctions, result.getPreFunctions());
            }
            runFunctions(preFunctions, issue, transientVars, state);

            Status status = targetStatus(workflow, result);
            if (status != null) {
                issue.setStatus(status);
            }
            if (create) {
                issueManager.createIssueObject(user, issue);
            } else {
                issueManager.updateIssue(user, issue, EventDispatchOption.DO_NOT_DISPATCH, false);
            }
            state.stored = true;
            if (comment != null && !comment.trim().isEmpty()) {
                issueManager.addComment(issue, comment);
            }

            List<FunctionDescriptor> postFunctions = new ArrayList<>();
            if (result != null) {
                addAll(postFunctions, result.getPostFunctions());
            }
            addAll(postFunctions, action.getPostFunctions());
            runFunctions(postFunctions, issue, transientVars, state);

            issueManager.updateIssue(user, issue, EventDispatchOption.DO_NOT_DISPATCH, false);
            if (!state.eventPublished) {
                publish(user, issue, create ? EventType.ISSUE_CREATED_ID : EventType.ISSUE_GENERICEVENT_ID);
            }
            return true;
        } catch (WorkflowException | RuntimeException e) {
            log.warn("Workflow action {} on {} failed", action.getName(), issue, e);
            addErrors(e, errors);
            if (state.stored) {
                undo(issue, original, create);
            }
            return false;
        }
    }

    private void runValidator(ValidatorDescriptor validator, Map<String, Object> transientVars, ErrorCollection errors) {
        Map<?, ?> args = validator.getArgs();
        String className = (String) args.get(CLASS_NAME_ARG);
        // Validators from Jira's own package are skipped here, so they never refuse a run. In
        // Jira, system validators such as permission checks do run and can reject the action.
        if (className == null || isSystemClass(className)) {
            log.debug("Skipping validator {}", className);
            return;
        }
        try {
            Validator instance = (Validator) create(className);
            // The PropertySet argument is null. osworkflow passes the workflow entry's property
            // set to validators and functions.
            instance.validate(transientVars, args, null);
        } catch (WorkflowException | RuntimeException e) {
            addErrors(e, errors);
        }
    }

    private void runFunctions(List<FunctionDescriptor> functions, MutableIssue issue, Map<String, Object> transientVars,
                              RunState state) throws WorkflowException {
        for (FunctionDescriptor function : functions) {
            Map<?, ?> args = function.getArgs();
            String className = (String) args.get(CLASS_NAME_ARG);
            if (className == null) {
                log.warn("Skipping workflow function of type {} without a class name", function.getType());
            } else if (isSystemClass(className)) {
                runSystemFunction(className, args, issue, state);
            } else {
                ((FunctionProvider) create(className)).execute(transientVars, args, null);
            }
        }
    }

    /** What Jira's own functions do, for those a workflow names. */
    private void runSystemFunction(String className, Map<?, ?> args, MutableIssue issue, RunState state) {
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        switch (simpleName) {
            case "UpdateIssueFieldFunction":
                updateIssueField((String) args.get("field.name"), (String) args.get("field.value"), issue);
                break;
            case "GenerateChangeHistoryFunction":
            case "IssueStoreFunction":
                if (state.stored) {
                    issueManager.updateIssue(state.user, issue, EventDispatchOption.DO_NOT_DISPATCH, false);
                }
                break;
            case "FireIssueEventFunction":
                Object eventTypeId = args.get("eventTypeId");
                if (state.stored && eventTypeId != null) {
                    issueManager.updateIssue(state.user, issue, EventDispatchOption.DO_NOT_DISPATCH, false);
                    publish(state.user, issue, Long.valueOf(eventTypeId.toString().trim()));
                    state.eventPublished = true;
                }
                break;
            default:
                // status change, create, comment and re-index are part of every run
                log.debug("Nothing to do for {}", className);
        }
    }

    private void updateIssueField(String fieldName, String fieldValue, MutableIssue issue) {
        String value = fieldValue == null || fieldValue.trim().isEmpty() ? null : fieldValue.trim();
        if ("resolution".equals(fieldName)) {
            issue.setResolution(value == null ? null : resolutionManager.getResolution(value));
        } else if ("assignee".equals(fieldName)) {
            issue.setAssignee(value == null ? null : userManager.getUserByName(value));
        } else {
            // Only resolution and assignee are handled; any other field name is logged and left
            // unchanged. Jira's UpdateIssueFieldFunction also sets other system fields.
            log.warn("Field {} is not set by workflow functions here", fieldName);
        }
    }

    private Object create(String className) throws WorkflowException {
        Object instance = moduleFactory.apply(className);
        if (instance == null) {
            throw new WorkflowException("Could not create the workflow class " + className);
        }
        return instance;
    }

    private Status targetStatus(JiraWorkflow workflow, ResultDescriptor result) {
        if (result == null || result.getStep() < 0 || workflow.getDescriptor() == null) {
            return null;
        }
        StepDescriptor step = workflow.getDescriptor().getStep(result.getStep());
        return step == null ? null : statusManager.getStatus(workflow.getLinkedStatusId(step));
    }

    private void publish(ApplicationUser user, MutableIssue issue, Long eventTypeId) {
        eventPublisher.publish(new IssueEvent(issue, user, eventTypeId, true));
    }

    /** Takes a failed run back: a created issue is removed, a transitioned one gets its status and resolution back. */
    private void undo(MutableIssue issue, MutableIssue original, boolean create) {
        try {
            if (create) {
                issueManager.deleteIssueNoEvent(issue);
            } else if (original != null) {
                MutableIssue current = issueManager.getIssueObject(original.getId());
                if (current != null) {
                    current.setStatus(original.getStatus());
                    current.setResolution(original.getResolution());
                    issueManager.updateIssue(null, current, EventDispatchOption.DO_NOT_DISPATCH, false);
                }
            }
        } catch (RemoveException | RuntimeException e) {
            log.warn("Could not take back the failed workflow action on {}", issue, e);
        }
    }

    private static void addErrors(Exception e, ErrorCollection errors) {
        int before = errors.getErrors().size() + errors.getErrorMessages().size();
        if (e instanceof InvalidInputException) {
            InvalidInputException invalidInput = (InvalidInputException) e;
            for (Object entry : invalidInput.getErrors().entrySet()) {
                Map.Entry<?, ?> error = (Map.Entry<?, ?>) entry;
                errors.addError(String.valueOf(error.getKey()), String.valueOf(error.getValue()));
            }
            for (Object message : invalidInput.getGenericErrors()) {
                errors.addErrorMessage(String.valueOf(message));
            }
        }
        if (errors.getErrors().size() + errors.getErrorMessages().size() == before) {
            errors.addErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private static boolean isSystemClass(String className) {
        return className.startsWith(SYSTEM_CLASS_PREFIX);
    }

    @SuppressWarnings("unchecked")
    private static <T> void addAll(List<T> target, List<?> source) {
        if (source != null) {
            target.addAll((List<T>) source);
        }
    }

    private static class RunState {
        private final ApplicationUser user;
        private boolean stored;
        private boolean eventPublished;

        private RunState(ApplicationUser user) {
            this.user = user;
        }
    }

    /** osworkflow's context: who runs the action. */
    private static class CallerContext implements WorkflowContext {
        private final String caller;

        private CallerContext(ApplicationUser user) {
            this.caller = user == null ? null : user.getKey();
        }

        @Override
        public String getCaller() {
            return caller;
        }

        @Override
        public void setRollbackOnly() {
            // a failing function takes the run back already
        }
    }
}
