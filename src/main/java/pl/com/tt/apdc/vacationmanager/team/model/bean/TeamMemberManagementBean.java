package pl.com.tt.apdc.vacationmanager.team.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.rest.enums.TeamRestMemberType;

/**
 * Request body for adding a member to a team or removing one: the user or group name, whether it
 * is a user or a group, and the role.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@XmlRootElement(name = "TeamMemberManagement")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "name",
        "type",
        "role"
})
public class TeamMemberManagementBean {
    private String name;
    private TeamRestMemberType type;
    private TeamRole role;
}
