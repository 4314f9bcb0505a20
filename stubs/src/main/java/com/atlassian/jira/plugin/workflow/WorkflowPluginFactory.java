// Stand-in for Jira's WorkflowPluginFactory: gives the velocity parameters of a workflow function's or
// validator's screens and turns the screen's form into the descriptor's args. Written from the plug-in's calls.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Map;

public interface WorkflowPluginFactory {

    Map<String, ?> getVelocityParams(String resourceName, AbstractDescriptor descriptor);

    Map<String, ?> getDescriptorParams(Map<String, Object> formParams);
}
