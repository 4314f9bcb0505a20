package pl.com.tt.apdc.vacationmanager.initialsetup.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The project step of the initial setup: the Jira project to create (name, key, description and
 * the lead's user name) and the name of the Jira group to configure as HR. JAXB reads the fields
 * directly, and propOrder entries must equal the field names.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = ProjectBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        ProjectBean.FIELD_NAME,
        ProjectBean.FIELD_KEY,
        ProjectBean.FIELD_DESCRIPTION,
        ProjectBean.FIELD_LEAD,
        ProjectBean.FIELD_GROUP_HR
})
public class ProjectBean {
    // XML root element name. The FIELD_ constants must match the field names.
    public static final String BEAN_NAME = "Project";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_KEY = "key";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_LEAD = "lead";
    public static final String FIELD_GROUP_HR = "groupHr";
    private String name;
    private String key;
    private String description;
    private String lead;
    private String groupHr;

}
