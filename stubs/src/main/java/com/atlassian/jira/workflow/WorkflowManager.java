// Stand-in for Jira's WorkflowManager: keeps workflows by name in memory and finds the workflow of an issue
// through its project's workflow scheme. Written from the plug-in's calls.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class WorkflowManager {

    private final WorkflowSchemeManager workflowSchemeManager;
    private final ProjectManager projectManager;
    private final Map<String, JiraWorkflow> workflows = new LinkedHashMap<>();

    public WorkflowManager(WorkflowSchemeManager workflowSchemeManager, ProjectManager projectManager) {
        this.workflowSchemeManager = workflowSchemeManager;
        this.projectManager = projectManager;
    }

    /**
     * @throws WorkflowException when the workflow has no descriptor or its name is taken
     */
    public synchronized void createWorkflow(ApplicationUser creator, JiraWorkflow workflow) {
        if (workflow.getDescriptor() == null) {
            throw new WorkflowException("Workflow '" + workflow.getName() + "' has no descriptor");
        }
        if (workflows.containsKey(workflow.getName())) {
            throw new WorkflowException("A workflow with the name '" + workflow.getName() + "' already exists");
        }
        workflows.put(workflow.getName(), workflow);
    }

    /**
     * The workflow, or null.
     */
    public synchronized JiraWorkflow getWorkflow(String name) {
        return name == null ? null : workflows.get(name);
    }

    /**
     * The workflow the issue's project's workflow scheme gives its issue type, or null.
     */
    public JiraWorkflow getWorkflow(Issue issue) {
        Project project = projectManager.getProjectObj(issue.getProjectId());
        if (project == null) {
            return null;
        }
        return getWorkflow(workflowSchemeManager.getWorkflowName(project, issue.getIssueTypeId()));
    }
}
