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
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;

/**
 * A team with the people holding each role, direct and group members merged.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@XmlRootElement(name = "TeamInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "team",
        "users",
        "supervisors"
})
public class TeamInfoBean {
    private TeamBean team;
    private List<UserBean> users;
    private List<UserBean> supervisors;

    // Keeps the given list references as they are, with no copy.
    public TeamInfoBean(TeamModel team, List<UserBean> users, List<UserBean> supervisors) {
        this.team = new TeamBean(team);
        this.users = users;
        this.supervisors = supervisors;
    }
}
