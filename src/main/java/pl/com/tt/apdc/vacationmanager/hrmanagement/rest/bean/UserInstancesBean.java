/*
 * Carries one user's vacation instances and teams as a JAXB-serialized REST payload. The user
 * constructor wraps the ApplicationUser and creates an empty instance list. Callers then append
 * instances one at a time and set teams in one call. VacationTypeStatisticsBean gathers these
 * per-user beans into its list.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceResponseBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean.ApplicationUserBean;

/**
 * Output element order follows propOrder: user, then instances, then teams. With field access each
 * entry must match a field name, so renaming a field means updating its constant.
 */
@XmlRootElement(name = UserInstancesBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@Data
@NoArgsConstructor
@XmlType(name = "", propOrder = {
        UserInstancesBean.FIELD_USER,
        UserInstancesBean.FIELD_INSTANCES,
        UserInstancesBean.FIELD_TEAMS
})
public class UserInstancesBean {

    public static final String BEAN_NAME = "UserInstances";
    public static final String FIELD_USER        = "user";
    public static final String FIELD_INSTANCES   = "instances";
    public static final String FIELD_TEAMS       = "teams";

    private ApplicationUserBean user;
    private List<UserVacationInstanceResponseBean> instances;
    private List<TeamBean> teams;

    // Only this constructor creates the instance list; the no-arg one leaves it null, so
    // addInstance needs this path or an earlier setInstances.
    public UserInstancesBean(ApplicationUser user) {
        this.user = new ApplicationUserBean(user);
        this.instances = new ArrayList<>();
    }

    public void addInstance(UserVacationInstanceResponseBean userVacationInstanceResponseBean){
        instances.add(userVacationInstanceResponseBean);
    }

    public List<UserVacationInstanceResponseBean> getInstances() {
        return instances;
    }

    // Replaces any earlier teams rather than appending, wrapping each TeamModel in a TeamBean in
    // iteration order; teams stays null until this or setTeams runs.
    public void addTeams(Collection<TeamModel> teams){
        this.teams = teams.stream().map(TeamBean::new).collect(Collectors.toList());
    }
}
