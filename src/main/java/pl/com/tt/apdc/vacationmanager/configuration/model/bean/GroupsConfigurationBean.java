/*
 * Holds the group chosen for each VmGroup role in a map keyed by that role, serialized by JAXB as
 * one groups element.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import com.atlassian.crowd.embedded.api.Group;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;

/**
 * The Data representation object for groups configuration
 * id == VmGroup
 *
 */
@Data
@XmlRootElement(name = "GroupsConfigurationBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "groups"
})
public class GroupsConfigurationBean {

    private Map<VmGroup, GroupBean> groups = new HashMap<>();

    // Wraps the group in a GroupBean tagged with the same role and replaces any earlier entry,
    // returning the replaced GroupBean or null, as HashMap.put does.
    public GroupBean put(VmGroup type, Group group) {
        return groups.put(type, new GroupBean(group, type));
    }
}
