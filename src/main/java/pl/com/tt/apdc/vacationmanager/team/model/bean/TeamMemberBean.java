package pl.com.tt.apdc.vacationmanager.team.model.bean;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

import java.util.EnumMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;

/**
 * Mutable collector for one person in a team while direct and group memberships are merged. A
 * role becomes a key of the roles map the first time it is recorded.
 */
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class TeamMemberBean {
    @Setter
    private ApplicationUser user;
    @Setter
    private TeamModel team;
    private final Map<TeamRole, TeamMemberRoleGroupsBean> roles = new EnumMap<>(TeamRole.class);

    public void putAddedManually(TeamRole role) {
        getOrCreateRole(role).setAddedManually(true);
    }

    public void putGroup(TeamRole role, Group group) {
        getOrCreateRole(role).addGroup(group);
    }

    private TeamMemberRoleGroupsBean getOrCreateRole(TeamRole role) {
        return roles.computeIfAbsent(role, key -> new TeamMemberRoleGroupsBean());
    }
}
