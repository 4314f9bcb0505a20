// Stand-in for Jira's WorkflowPluginValidatorFactory: the factory of a workflow validator. Written from the plug-in's calls.
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginValidatorFactory extends WorkflowPluginFactory {
}
