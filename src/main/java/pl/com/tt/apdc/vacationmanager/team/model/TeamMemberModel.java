package pl.com.tt.apdc.vacationmanager.team.model;

import com.atlassian.jira.user.ApplicationUser;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberBean;

/**
 * Immutable view of one person in a team, merging direct and group membership. Only the roles the
 * person holds are keys of the roles map.
 */
@Getter
@EqualsAndHashCode
@ToString
public class TeamMemberModel {

    private final ApplicationUser user;
    private final TeamModel team;
    private final Map<TeamRole, TeamMemberRoleGroupsModel> roles;

    /**
     * Converts each role entry of the bean into its immutable model.
     */
    public static TeamMemberModelBuilder builder(TeamMemberBean bean) {
        Map<TeamRole, TeamMemberRoleGroupsModel> roles = new EnumMap<>(TeamRole.class);
        bean.getRoles().forEach((role, roleGroups) -> roles.put(role, TeamMemberRoleGroupsModel.builder(roleGroups).build()));
        return new TeamMemberModelBuilder()
                .user(bean.getUser())
                .team(bean.getTeam())
                .roles(Collections.unmodifiableMap(roles));
    }

    @Builder
    @ConstructorProperties({"user", "team", "roles"})
    TeamMemberModel(ApplicationUser user,
                    TeamModel team,
                    Map<TeamRole, TeamMemberRoleGroupsModel> roles) {
        this.user = user;
        this.team = team;
        this.roles = roles;
    }

}
