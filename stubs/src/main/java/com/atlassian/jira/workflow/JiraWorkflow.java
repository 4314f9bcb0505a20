// Stand-in for Jira's JiraWorkflow: a named workflow around an osworkflow WorkflowDescriptor. A step is linked to
// a status by its meta attribute "jira.status.id". Written from the plug-in's calls.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.status.Status;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.Objects;

public class JiraWorkflow {

    public static final String STEP_STATUS_KEY = "jira.status.id";

    private final String name;
    private WorkflowDescriptor descriptor;

    protected JiraWorkflow(String name, WorkflowDescriptor descriptor) {
        this.name = name;
        this.descriptor = descriptor;
    }

    public String getName() {
        return name;
    }

    public WorkflowDescriptor getDescriptor() {
        return descriptor;
    }

    protected void setWorkflowDescriptor(WorkflowDescriptor newDescriptor) {
        this.descriptor = newDescriptor;
    }

    /**
     * The step linked to the status, or null.
     */
    public StepDescriptor getLinkedStep(Status status) {
        if (status == null || descriptor == null) {
            return null;
        }
        for (Object step : descriptor.getSteps()) {
            StepDescriptor stepDescriptor = (StepDescriptor) step;
            if (Objects.equals(status.getId(), getLinkedStatusId(stepDescriptor))) {
                return stepDescriptor;
            }
        }
        return null;
    }

    /**
     * The id of the status the step is linked to, or null.
     */
    public String getLinkedStatusId(StepDescriptor stepDescriptor) {
        Object statusId = stepDescriptor.getMetaAttributes().get(STEP_STATUS_KEY);
        return statusId == null ? null : statusId.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
