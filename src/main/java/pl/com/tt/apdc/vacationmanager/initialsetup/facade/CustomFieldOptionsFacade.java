/*
 * Adds named options to a custom field and sets its default value, applying each to every field
 * config in all of the field's configuration schemes. CustomFieldFacade calls the add method once
 * per defined option and then passes the first resulting option to the default setter.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade;

import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class CustomFieldOptionsFacade {

    /**
     * Every option is created with this same position and no parent, so position does not
     * distinguish options created here.
     */
    private static final long OPTION_POSITION_WEIGHT = 100;
    private static final Long PARENT_OPTION_ID = null;

    private final OptionsManager optionsManager;

    @Inject
    public CustomFieldOptionsFacade(@ComponentImport OptionsManager optionsManager){
        this.optionsManager = optionsManager;
    }

    /**
     * Creates one option per field config; the returned list follows the config order produced by
     * getFieldConfigForCustomField.
     */
    List<Option> addOptionToAllCustomFieldFieldConfigs(CustomField customField, String optionName) {
        return getFieldConfigForCustomField(customField)
                .stream()
                .map(fieldConfig -> addOption(fieldConfig, optionName))
                .collect(Collectors.toList());
    }

    private Option addOption(FieldConfig fieldConfig, String optionName){
        return optionsManager.createOption(fieldConfig, PARENT_OPTION_ID, OPTION_POSITION_WEIGHT, optionName);
    }

    /**
     * Sets the same Option object as the default on every config, through the field's own custom
     * field type.
     */
    void setDefaultOptionToAllCustomFieldFieldConfigs(CustomField customField, Option defaultOption){
        getFieldConfigForCustomField(customField)
                .forEach(fieldConfig -> setDefaultOption(customField, fieldConfig, defaultOption));
    }

    private void setDefaultOption(CustomField customField,
                                  FieldConfig fieldConfig,
                                  Option defaultOption) {
        customField.getCustomFieldType().setDefaultValue(fieldConfig, defaultOption);
    }

    /**
     * Flattens the configs of all configuration schemes into one list; a field without schemes
     * yields an empty list, so nothing is added or defaulted.
     */
    private List<FieldConfig> getFieldConfigForCustomField(CustomField customField){
        return customField.getConfigurationSchemes()
                .stream()
                .map(configurationScheme -> configurationScheme.getConfigs().values())
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }
}
