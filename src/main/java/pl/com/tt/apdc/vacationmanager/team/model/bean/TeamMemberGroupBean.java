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
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberGroupModel;

/**
 * One group's membership in a team, by group name and team id. The DAO writes rows from it.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@XmlRootElement(name = "TeamMemberGroup")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "groupName",
        "role",
        "teamId"
})
public class TeamMemberGroupBean {
    private Integer id;
    private String groupName;
    private TeamRole role;
    private Integer teamId;

    // groupName stays null when the model's group no longer exists.
    public TeamMemberGroupBean(TeamMemberGroupModel model) {
        this.id = model.getId();
        if (model.getGroup() != null) {
            this.groupName = model.getGroup().getName();
        }
        this.role = model.getRole();
        this.teamId = model.getTeam().getId();
    }
}
