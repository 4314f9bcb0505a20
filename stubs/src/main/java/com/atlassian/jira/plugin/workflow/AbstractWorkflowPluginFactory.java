// Stand-in for Jira's AbstractWorkflowPluginFactory: fills the velocity parameters of the module's resource
// "input-parameters", "edit-parameters" or "view" through the matching getVelocityParamsFor... method.
// Written from the plug-in's calls.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractWorkflowPluginFactory implements WorkflowPluginFactory {

    public static final String RESOURCE_INPUT = "input-parameters";
    public static final String RESOURCE_EDIT = "edit-parameters";
    public static final String RESOURCE_VIEW = "view";

    /**
     * @throws IllegalArgumentException for another resource name
     */
    @Override
    public Map<String, ?> getVelocityParams(String resourceName, AbstractDescriptor descriptor) {
        Map<String, Object> velocityParams = new HashMap<>();
        if (RESOURCE_INPUT.equals(resourceName)) {
            getVelocityParamsForInput(velocityParams);
        } else if (RESOURCE_EDIT.equals(resourceName)) {
            getVelocityParamsForEdit(velocityParams, descriptor);
        } else if (RESOURCE_VIEW.equals(resourceName)) {
            getVelocityParamsForView(velocityParams, descriptor);
        } else {
            // An unknown resource name throws in this stub, unlike Jira, which returns the empty
            // map.
            throw new IllegalArgumentException("Unknown workflow plug-in resource: " + resourceName);
        }
        return velocityParams;
    }

    protected abstract void getVelocityParamsForInput(Map<String, Object> velocityParams);

    protected abstract void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor);
}
