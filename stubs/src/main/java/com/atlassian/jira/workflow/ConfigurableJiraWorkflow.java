// Stand-in for Jira's ConfigurableJiraWorkflow: a workflow being built, whose descriptor is set before
// WorkflowManager.createWorkflow stores it. Written from the plug-in's calls.
package com.atlassian.jira.workflow;

import com.opensymphony.workflow.loader.WorkflowDescriptor;

public class ConfigurableJiraWorkflow extends JiraWorkflow {

    public ConfigurableJiraWorkflow(String name, WorkflowManager workflowManager) {
        super(name, null);
    }

    public void setDescriptor(WorkflowDescriptor descriptor) {
        setWorkflowDescriptor(descriptor);
    }
}
