// Stand-in for Jira's FieldManager: knows the orderable fields by id, i.e. the system fields the
// plug-in places on screens and layouts, and every custom field (from CustomFieldManager). Written
// from the plug-in's calls.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.CustomFieldManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named
public class FieldManager {

    private final CustomFieldManager customFieldManager;
    private final Map<String, OrderableField> systemFields = new LinkedHashMap<>();

    public FieldManager(CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
        addSystemField(new OrderableField("summary", "Summary"));
        addSystemField(new ConfigurableField("issuetype", "Issue Type"));
        addSystemField(new OrderableField("security", "Security Level"));
        addSystemField(new OrderableField("reporter", "Reporter"));
        addSystemField(new OrderableField("priority", "Priority"));
        addSystemField(new OrderableField("description", "Description"));
        addSystemField(new OrderableField("attachment", "Attachment"));
    }

    private void addSystemField(OrderableField field) {
        systemFields.put(field.getId(), field);
    }

    /**
     * The system or custom field with the id, or null.
     */
    public OrderableField getOrderableField(String id) {
        if (id == null) {
            return null;
        }
        OrderableField systemField = systemFields.get(id);
        return systemField != null ? systemField : customFieldManager.getCustomFieldObject(id);
    }

    /**
     * The configurable field with the id ("issuetype" or a custom field), or null.
     */
    public ConfigurableField getConfigurableField(String id) {
        OrderableField field = getOrderableField(id);
        return field instanceof ConfigurableField ? (ConfigurableField) field : null;
    }

    /**
     * The system fields, then every custom field in creation order.
     */
    public List<OrderableField> getOrderableFields() {
        List<OrderableField> fields = new ArrayList<>(systemFields.values());
        fields.addAll(customFieldManager.getCustomFieldObjects());
        return fields;
    }
}
