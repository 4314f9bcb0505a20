/*
 * Looks up Jira custom fields by id or lists them, keeping only those whose custom field type key
 * matches a known type definition. Each enum constant carries the full type key string that is
 * compared with CustomFieldType.getKey(). ANY disables the type check in both lookups.
 */
package pl.com.tt.apdc.vacationmanager.customfield.service;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Simple custom field id basic search
 */
@Named
public class CustomFieldSearchService {

    private final CustomFieldManager customFieldManager;

    /**
     * Type keys matched against CustomFieldType.getKey(); plugin-defined types use this plugin's
     * key prefix.
     */
    public enum CustomFieldTypeDefinition {
        NUMBER("com.atlassian.jira.plugin.system.customfieldtypes:float"),
        DATE("com.atlassian.jira.plugin.system.customfieldtypes:datetime"),
        DATE_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:datepicker"),
        /**
         * Same key as DATE, so DATE and DATE_TIME_PICKER select exactly the same fields.
         */
        DATE_TIME_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:datetime"),
        VM_DAYS_CHART("pl.com.tt.apdc.vacation-manager:admintextfield"),
        USER_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:userpicker"),
        TEXT_AREA("com.atlassian.jira.plugin.system.customfieldtypes:textarea"),
        TEAM_USER_PICKER("pl.com.tt.apdc.vacation-manager:vacation-manager-team-user-picker"),
        RADIO_BUTTONS("com.atlassian.jira.plugin.system.customfieldtypes:radiobuttons"),
        MINUTES_PICKER("pl.com.tt.apdc.vacation-manager:vacation-manager-minutes-picker"),
        LABELS("com.atlassian.jira.plugin.system.customfieldtypes:labels"),
        /**
         * Sentinel rather than a real type key; both lookups accept any field when it is passed.
         */
        ANY("any");

        private String key;
        CustomFieldTypeDefinition(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    @Inject
    public CustomFieldSearchService(@ComponentImport CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
    }

    /**
     * Empty when no field has this id or when its type key differs from the requested one, unless
     * type is ANY.
     */
    public Optional<CustomField> getByType(String id, CustomFieldTypeDefinition type) {
        CustomField cf = customFieldManager.getCustomFieldObject(id);

        if (cf != null && (cf.getCustomFieldType().getKey().compareTo(type.getKey()) == 0 || type == CustomFieldTypeDefinition.ANY)) {
            return Optional.of(cf);
        }
        return Optional.empty();
    }

    /**
     * Scans all custom fields in Jira and keeps those whose type key equals the requested key
     * exactly. With ANY, it returns every field.
     */
    public List<CustomField> getAllFieldsWithType(CustomFieldTypeDefinition type) {
        return customFieldManager.getCustomFieldObjects().stream()
            .filter(field -> field.getCustomFieldType().getKey().compareTo(type.key) == 0 || type == CustomFieldTypeDefinition.ANY)
            .collect(Collectors.toList());
    }
}
