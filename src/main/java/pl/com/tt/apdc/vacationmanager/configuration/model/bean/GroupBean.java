package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import com.atlassian.crowd.embedded.api.Group;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;

/**
 * A configured Jira group: its name and the plug-in group type it is configured as.
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = GroupBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        GroupBean.FIELD_NAME,
        GroupBean.FIELD_TYPE
})
public class GroupBean {

    // The FIELD_ constants must equal the field names, because propOrder lists them.
    public static final String BEAN_NAME = "Group";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TYPE = "type";

    private String name;
    private VmGroup type;

    public GroupBean(Group group, VmGroup type) {
        this.name = group.getName();
        this.type = type;
    }
}
