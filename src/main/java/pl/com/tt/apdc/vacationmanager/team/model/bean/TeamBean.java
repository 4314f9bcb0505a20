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

import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;

/**
 * JSON form of a team, used both as the request body and the response. Equality covers all
 * fields, so distinct() removes beans of the same team.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@XmlRootElement(name = "Team")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "name",
        "description",
        "allowUsersViewStatistics"
})
public class TeamBean {
    private Integer id;
    private String name;
    private String description;
    private Boolean allowUsersViewStatistics;

    public TeamBean(TeamModel team) {
        this.id = team.getId();
        this.name = team.getName();
        this.description = team.getDescription();
        this.allowUsersViewStatistics = team.getAllowUsersViewStatistics();
    }
}
