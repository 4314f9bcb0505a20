/*
 * Serialisable pair of user-member and group-member bean lists. Lombok supplies accessors,
 * toString, equals, hashCode and a no-argument constructor for binding, and JAXB writes the fields
 * directly, users before groups.
 */
package pl.com.tt.apdc.vacationmanager.team.model.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@XmlRootElement(name = "TeamUserAndGroup")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "users",
        "groups"
})
public class TeamUserAndGroupBean {
    private List<TeamMemberUserBean> users;
    private List<TeamMemberGroupBean> groups;

    // Stores the given lists as they are, without copying them or checking for null.
    public TeamUserAndGroupBean(List<TeamMemberUserBean> users, List<TeamMemberGroupBean> groups) {
        this.users = users;
        this.groups = groups;
    }
}
