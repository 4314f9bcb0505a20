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

import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;

/**
 * A team with its direct and group members, grouped by role: users holds the USER role, and
 * supervisors the SUPERVISOR role, each split into direct users and groups.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@XmlRootElement(name = "TeamMembersInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "team",
        "users",
        "supervisors"
})
public class TeamMembersInfoBean {
    private TeamBean team;
    private TeamUserAndGroupBean users;
    private TeamUserAndGroupBean supervisors;

    // Keeps the given list references as they are, with no copy.
    public TeamMembersInfoBean(TeamModel team,
                               List<TeamMemberUserBean> users,
                               List<TeamMemberUserBean> supervisors,
                               List<TeamMemberGroupBean> groupsUsers,
                               List<TeamMemberGroupBean> groupsSupervisors) {
        this.team = new TeamBean(team);
        this.users = new TeamUserAndGroupBean(users, groupsUsers);
        this.supervisors = new TeamUserAndGroupBean(supervisors, groupsSupervisors);
    }
}
