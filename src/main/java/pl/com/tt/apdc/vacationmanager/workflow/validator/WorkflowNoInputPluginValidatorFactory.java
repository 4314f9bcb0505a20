/*
 * Workflow validator factory for validators that take no configuration. It adds no template
 * parameters for the view, input or edit screens and stores no descriptor arguments.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Collections;
import java.util.Map;

import javax.inject.Named;

@Named
public class WorkflowNoInputPluginValidatorFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory {

    @Override
    public Map<String, ?> getDescriptorParams(Map<String, Object> map) {
        // An immutable empty map, so the descriptor carries no arguments.
        return Collections.emptyMap();
    }

    @Override
    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {

    }

    @Override
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {

    }

    @Override
    protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {

    }
}
