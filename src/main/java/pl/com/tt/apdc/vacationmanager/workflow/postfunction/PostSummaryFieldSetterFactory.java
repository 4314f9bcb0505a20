/*
 * Builds the template parameters and the saved descriptor arguments for the summary post
 * function's configuration screens. It handles three parameters: a text value, an issue type flag
 * and a user flag. The add screen gets defaults, and the edit screen reads the saved values back
 * from the descriptor. getDescriptorParams turns the submitted form values into the string map
 * that is stored with the workflow.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

@Named
public class PostSummaryFieldSetterFactory extends PostFunctionFactory implements WorkflowPluginFunctionFactory {


    public static final String PARAM_TEXT_FIELD = "textField";
    public static final String PARAM_USER = "user";
    public static final String PARAM_ISSUETYPE = "issType";
    private static final String DEFAULT_VALUE = "";
    private AbstractDescriptor descriptor;

    @Override
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {
        // On the add screen the two flags start as Boolean false, while the edit and save paths
        // use the empty string as their default.
        velocityParams.put(PARAM_TEXT_FIELD, DEFAULT_VALUE);
        velocityParams.put(PARAM_ISSUETYPE, false);
        velocityParams.put(PARAM_USER, false);
    }

    @Override
    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {
        // getParameter takes no descriptor argument, so the descriptor has to be stored before the
        // three reads below.
        setDescriptor(descriptor);
        velocityParams.put(PARAM_TEXT_FIELD, getParameter(PARAM_TEXT_FIELD, DEFAULT_VALUE));
        velocityParams.put(PARAM_ISSUETYPE, getParameter(PARAM_ISSUETYPE, DEFAULT_VALUE));
        velocityParams.put(PARAM_USER, getParameter(PARAM_USER, DEFAULT_VALUE));
    }

    @Override
    protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor ad) {
    }

    public Map<String, ?> getDescriptorParams(final Map<String, Object> conditionParams) {
        final Map<String, String> params = new HashMap();
        // A key that is missing from the submitted form falls back to the empty string, so each of
        // the three keys is written to the saved map.
        params.put(PARAM_TEXT_FIELD, getDescriptorParam(conditionParams, PARAM_TEXT_FIELD, DEFAULT_VALUE));
        params.put(PARAM_ISSUETYPE, getDescriptorParam(conditionParams, PARAM_ISSUETYPE, DEFAULT_VALUE));
        params.put(PARAM_USER, getDescriptorParam(conditionParams, PARAM_USER, DEFAULT_VALUE));
        return params;
    }
}
