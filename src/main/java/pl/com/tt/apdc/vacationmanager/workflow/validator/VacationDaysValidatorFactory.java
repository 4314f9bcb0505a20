/*
 * Supplies Jira's workflow editor with parameters for the vacation-days validator. Only the view
 * screen gets data: the names of the configured start and end date fields, under the keys
 * start-date-field and end-date-field. The input and edit screens get nothing, and the stored
 * descriptor has no arguments.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Named
public class VacationDaysValidatorFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory {
    private final ConfigurationService configurationService;
    /**
     * These are the Velocity template keys for the configured date field names.
     */
    private final String START_DATE_FIELD = "start-date-field";
    private final String END_DATE_FIELD = "end-date-field";

    @Inject
    public VacationDaysValidatorFactory(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
        // getFieldName is called directly on each configured field, so rendering the view needs
        // both START_DATE and END_DATE configured.
        velocityParams.put(START_DATE_FIELD, configurationService.getConfiguration().getField(VmField.START_DATE).getFieldName());
        velocityParams.put(END_DATE_FIELD, configurationService.getConfiguration().getField(VmField.END_DATE).getFieldName());
    }

    @Override
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {
    }

    @Override
    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor ad) {
    }

    @Override
    public Map<String, ?> getDescriptorParams(Map<String, Object> map) {
        // A new empty map is returned, so the validator descriptor stores no arguments, and
        // VacationDaysValidator does not read args.
        return new HashMap<>();
    }
}
