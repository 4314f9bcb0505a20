package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.util.Map;

/**
 * Base of the post function factories: reads the stored arguments of the function being edited or
 * viewed, and the single values submitted from the input and edit screens.
 */
public abstract class PostFunctionFactory extends AbstractWorkflowPluginFactory {

    private AbstractDescriptor descriptor;

    /**
     * Must be called with the function's descriptor before getParameter reads from it.
     */
    protected void setDescriptor(AbstractDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * The stored argument of the function descriptor set last, or the default when there is no
     * function descriptor or no such argument.
     */
    protected String getParameter(String key, String defaultValue) {
        if (!(descriptor instanceof FunctionDescriptor)) {
            return defaultValue;
        }
        Object value = ((FunctionDescriptor) descriptor).getArgs().get(key);
        return value == null ? defaultValue : value.toString();
    }

    /**
     * The submitted value of a screen parameter. Form parameters come as String arrays, of which the
     * first value is taken; a missing or empty parameter gives the default.
     */
    protected String getDescriptorParam(Map<String, Object> params, String key, String defaultValue) {
        Object value = params.get(key);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length > 0 && values[0] != null && !values[0].isEmpty() ? values[0] : defaultValue;
        }
        return value == null ? defaultValue : value.toString();
    }
}
