/*
 * Serialisable holder of Crowd groups and an added-manually flag. Lombok supplies setters,
 * toString, equals and hashCode, and JAXB writes both fields directly, groups first.
 */
package pl.com.tt.apdc.vacationmanager.team.model.bean;

import com.atlassian.crowd.embedded.api.Group;

import java.util.Collection;
import java.util.LinkedList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@EqualsAndHashCode
@XmlRootElement(name = "TeamMemberRoleGroups")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "groups",
        "addedManually"
})
public class TeamMemberRoleGroupsBean {
    // Starts as an empty list, so addGroup works on a new instance; setGroups replaces it.
    private Collection<Group> groups = new LinkedList<>();
    private boolean addedManually;

    public void addGroup(Group group) {
        groups.add(group);
    }

    // Returns the live list, not a copy.
    public Collection<Group> getGroups() {
        return groups;
    }

    public boolean isAddedManually() {
        return addedManually;
    }
}
