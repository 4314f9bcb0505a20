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
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberUserModel;

/**
 * One user's direct membership in a team, by ids. The DAO writes rows from it.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@XmlRootElement(name = "TeamMemberUser")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "userId",
        "role",
        "teamId"
})
public class TeamMemberUserBean {
    private Integer id;
    private Long userId;
    private TeamRole role;
    private Integer teamId;

    // userId stays null when the model's user no longer exists.
    public TeamMemberUserBean(TeamMemberUserModel model) {
        this.id = model.getId();
        if (model.getUser() != null) {
            this.userId = model.getUser().getId();
        }
        this.role = model.getRole();
        this.teamId = model.getTeam().getId();
    }
}
