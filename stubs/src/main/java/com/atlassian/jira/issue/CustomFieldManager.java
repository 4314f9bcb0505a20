// Stand-in for Jira's CustomFieldManager: creates and keeps custom fields in memory (ids
// "customfield_10000", ...), each with one field config scheme for the contexts it is created with,
// and knows the custom field types and searchers by their complete module keys: Jira's own
// ("com.atlassian.jira.plugin.system.customfieldtypes:*") and those the host registers from the
// plug-in's descriptor. Written from the plug-in's calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.converters.UserConverter;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.customfields.impl.LabelsCFType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.impl.UserCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

import org.ofbiz.core.entity.GenericEntityException;

@Named
public class CustomFieldManager {

    private static final String SYSTEM_PREFIX = "com.atlassian.jira.plugin.system.customfieldtypes:";

    private final FieldConfigSchemeManager fieldConfigSchemeManager;
    private final Map<String, CustomFieldType<?, ?>> types = new ConcurrentHashMap<>();
    private final Map<String, CustomFieldSearcher> searchers = new ConcurrentHashMap<>();
    private final Map<Long, CustomField> customFields = new LinkedHashMap<>();
    private long nextId = 10000;

    public CustomFieldManager(FieldConfigSchemeManager fieldConfigSchemeManager, OptionsManager optionsManager,
                              GenericConfigManager genericConfigManager,
                              CustomFieldValuePersister customFieldValuePersister, DoubleConverter doubleConverter,
                              UserConverter userConverter,
                              TextFieldCharacterLengthValidator textFieldCharacterLengthValidator,
                              JiraAuthenticationContext jiraAuthenticationContext) {
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
        registerCustomFieldType(SYSTEM_PREFIX + "textarea", new GenericTextCFType(customFieldValuePersister,
                genericConfigManager, textFieldCharacterLengthValidator, jiraAuthenticationContext));
        registerCustomFieldType(SYSTEM_PREFIX + "float",
                new NumberCFType(customFieldValuePersister, doubleConverter, genericConfigManager));
        registerCustomFieldType(SYSTEM_PREFIX + "userpicker",
                new UserCFType(customFieldValuePersister, userConverter, genericConfigManager));
        registerCustomFieldType(SYSTEM_PREFIX + "datepicker", new DateCFType(genericConfigManager));
        registerCustomFieldType(SYSTEM_PREFIX + "datetime", new DateTimeCFType(genericConfigManager));
        registerCustomFieldType(SYSTEM_PREFIX + "radiobuttons", new SelectCFType(optionsManager, genericConfigManager));
        registerCustomFieldType(SYSTEM_PREFIX + "select", new SelectCFType(optionsManager, genericConfigManager));
        registerCustomFieldType(SYSTEM_PREFIX + "labels", new LabelsCFType(genericConfigManager));
        for (String searcher : new String[]{"textsearcher", "exacttextsearcher", "exactnumber", "daterange",
                "datetimerange", "userpickergroupsearcher", "multiselectsearcher", "labelsearcher"}) {
            searchers.put(SYSTEM_PREFIX + searcher, new CustomFieldSearcher(SYSTEM_PREFIX + searcher));
        }
    }

    /**
     * Host hook: makes a custom field type known under its complete module key
     * ("pluginKey:moduleKey"), e.g. the plug-in's "pl.com.tt.apdc.vacation-manager:admintextfield"
     * created from its descriptor. The type is given its key; a type registered again under the same
     * key replaces the earlier one.
     */
    public void registerCustomFieldType(String key, CustomFieldType<?, ?> type) {
        type.init(key);
        types.put(key, type);
    }

    /**
     * The custom field type with the complete module key, or null.
     */
    public CustomFieldType<?, ?> getCustomFieldType(String key) {
        return key == null ? null : types.get(key);
    }

    /**
     * The custom field searcher with the complete module key, or null.
     */
    public CustomFieldSearcher getCustomFieldSearcher(String key) {
        return key == null ? null : searchers.get(key);
    }

    /**
     * Creates a custom field (id "customfield_" + n, n from 10000) with one field config scheme for
     * the contexts, whose one field config serves the issue types (a null issue type, or none,
     * stands for all issue types). The searcher may be null; the type may not.
     */
    public CustomField createCustomField(String name, String description, CustomFieldType<?, ?> type,
                                         CustomFieldSearcher searcher, List<JiraContextNode> contexts,
                                         List<IssueType> issueTypes) throws GenericEntityException {
        if (type == null) {
            throw new IllegalArgumentException("A custom field needs a custom field type");
        }
        CustomField customField;
        synchronized (this) {
            customField = new CustomField(nextId++, name, description, type, searcher, fieldConfigSchemeManager);
            customFields.put(customField.getIdAsLong(), customField);
        }
        List<String> issueTypeIds = new ArrayList<>();
        if (issueTypes != null) {
            issueTypes.forEach(issueType -> issueTypeIds.add(issueType == null ? null : issueType.getId()));
        }
        if (issueTypeIds.contains(null)) {
            issueTypeIds.clear();
        }
        fieldConfigSchemeManager.createFieldConfigScheme("Default Configuration Scheme for " + name,
                "Default configuration scheme generated by Jira", contexts, issueTypeIds, customField.getId());
        return customField;
    }

    /**
     * The custom field with the numeric id, or null.
     */
    public synchronized CustomField getCustomFieldObject(Long id) {
        return id == null ? null : customFields.get(id);
    }

    /**
     * The custom field with the id "customfield_N", or null (also for null or other ids).
     */
    public CustomField getCustomFieldObject(String id) {
        if (id == null || !id.startsWith(CustomField.ID_PREFIX)) {
            return null;
        }
        try {
            return getCustomFieldObject(Long.valueOf(id.substring(CustomField.ID_PREFIX.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The first custom field (in creation order) with exactly this name, or null.
     */
    public synchronized CustomField getCustomFieldObjectByName(String name) {
        return customFields.values().stream()
                .filter(customField -> customField.getName() != null && customField.getName().equals(name))
                .findFirst().orElse(null);
    }

    /**
     * Every custom field, in creation order.
     */
    public synchronized List<CustomField> getCustomFieldObjects() {
        return new ArrayList<>(customFields.values());
    }
}
