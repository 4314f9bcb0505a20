package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;

/**
 * The Data representation object for fields configuration
 * id == VmField
 *
 */
@Data
@XmlRootElement(name = "FieldsConfigurationBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "fields"
})
public class FieldsConfigurationBean {

    // Holds at most one field per VmField. It is initialised here so put works on a fresh instance.
    private Map<VmField, CustomFieldBean> fields = new HashMap<>();

    // Replaces any bean already held for the type and returns it, or null if there was none.
    public CustomFieldBean put(VmField type, CustomField customField) {
        return fields.put(type, new CustomFieldBean(customField));
    }

    /**
     * The Jira custom field mapped to a VmField: its numeric id and its name.
     */
    @Data
    @NoArgsConstructor
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "id",
            "name"
    })
    public static class CustomFieldBean {

        private Long id;
        private String name;

        public CustomFieldBean(CustomField customField) {
            this.id = customField.getIdAsLong();
            this.name = customField.getName();
        }
    }
}
