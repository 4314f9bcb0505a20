/*
 * Supplies the configuration screens of the user-copying post function and saves the choices as
 * the src-field and dest-field arguments. Each choice is a string key: one of the sentinels null,
 * vm_default, reporter and assignee, or a custom field id. getFields collects all of them for the
 * add and edit dropdowns. The view screen turns the stored keys back into readable names through
 * getFieldNameFromId. Both paths label vm_default with the name of the supervisor field configured
 * in ConfigurationService.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Named
public class PostUserpickerSetFactory extends PostFunctionFactory implements WorkflowPluginFunctionFactory {

    private final CustomFieldManager customFieldManager;
    private final ConfigurationService configurationService;

    @Inject
    public PostUserpickerSetFactory(@ComponentImport CustomFieldManager customFieldManager, ConfigurationService configurationService) {
        this.customFieldManager = customFieldManager;
        this.configurationService = configurationService;
    }

    public static final String PARAM_SRC_FIELD = "src-field";
    public static final String PARAM_DEST_FIELD = "dest-field";
    /**
     * The string "null" is a key like the others, not a Java null. It selects the clear-field
     * entry built in getFields and shows as None on the view screen.
     */
    private static final String DEFAULT_VALUE = "null";

    @Override
    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {
        setDescriptor(descriptor);
        velocityParams.put(PARAM_SRC_FIELD, getParameter(PARAM_SRC_FIELD, DEFAULT_VALUE));
        velocityParams.put(PARAM_DEST_FIELD, getParameter(PARAM_DEST_FIELD, DEFAULT_VALUE));
        // One values map feeds both the source and the destination choice.
        velocityParams.put("values", getFields());
    }

    @Override
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {
        velocityParams.put(PARAM_SRC_FIELD, DEFAULT_VALUE);
        velocityParams.put(PARAM_DEST_FIELD, DEFAULT_VALUE);
        velocityParams.put("values", getFields());

    }

    @Override
    protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {
        setDescriptor(descriptor);
        // The view screen shows names instead of keys. A stored custom field id that no longer
        // resolves becomes null here.
        velocityParams.put(PARAM_SRC_FIELD, getFieldNameFromId(getParameter(PARAM_SRC_FIELD, DEFAULT_VALUE)));
        velocityParams.put(PARAM_DEST_FIELD, getFieldNameFromId(getParameter(PARAM_DEST_FIELD, DEFAULT_VALUE)));
    }

    @Override
    public Map<String, ?> getDescriptorParams(final Map<String, Object> conditionParams) {
        final Map<String, String> params = new HashMap();
        params.put(PARAM_SRC_FIELD, getDescriptorParam(conditionParams, PARAM_SRC_FIELD, DEFAULT_VALUE));
        params.put(PARAM_DEST_FIELD, getDescriptorParam(conditionParams, PARAM_DEST_FIELD, DEFAULT_VALUE));
        return params;
    }

    private String getFieldNameFromId(String id) {
        switch (id) {
            case "null":
                return "None";
            case "reporter":
                return "Reporter";
            case "assignee":
                return "Assignee";
            case "vm_default":
                return "Default (" + configurationService.getConfiguration().getField(VmField.SUPERVISOR).getName() + ")";
            default:
                // Custom field ids arrive with their customfield_ prefix, as getFields produced
                // them from getId, so they are looked up as they are.
                CustomField customField = customFieldManager.getCustomFieldObject(id);
                if (customField != null)
                    return customField.getName();

        }
        // Reached only when a custom field id does not resolve; every other case returns inside
        // the switch.
        return null;
    }

    private Map<String, String> getFields() {
        // HashMap keeps no order, so this code does not fix the order of the dropdown entries.
        Map<String, String> fields = new HashMap<>();

        fields.put("null", "-Clear field-");
        // The label embeds the current name of the configured supervisor field; a field named
        // Supervisor, for example, gives Default (Supervisor).
        fields.put("vm_default", "Default (" + configurationService.getConfiguration().getField(VmField.SUPERVISOR).getName() + ")");
        fields.put("reporter", "Reporter");
        fields.put("assignee", "Assignee");

        List<CustomField> customFields = customFieldManager.getCustomFieldObjects();

        for (CustomField customField : customFields) {
            // This is a substring test on the type key, so any custom field type whose key
            // contains userpicker is offered. For example, a user picker field with id
            // customfield_10100 named Manager adds the entry customfield_10100 mapped to Manager.
            if (customField.getCustomFieldType().getKey().contains("userpicker")) {
                fields.put(customField.getId(), customField.getName());
            }
        }
        return fields;
    }

}
