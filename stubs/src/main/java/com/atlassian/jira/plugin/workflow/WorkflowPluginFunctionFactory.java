// Stand-in for Jira's WorkflowPluginFunctionFactory: the factory of a workflow post-function. Written from the plug-in's calls.
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginFunctionFactory extends WorkflowPluginFactory {
}
