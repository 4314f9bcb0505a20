package pl.com.tt.apdc.vacationmanager.team.model;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamMemberGroupEntity;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;

/**
 * Immutable view of one group's membership in a team with one role.
 */
@Getter
@EqualsAndHashCode
@ToString
public class TeamMemberGroupModel {

    private final Integer id;
    private final Group group;
    private final TeamRole role;
    private final TeamModel team;

    /**
     * The group is resolved by the row's group name; a group that no longer exists leaves the
     * group field null. The team is converted from the row's team.
     */
    public static TeamMemberGroupModelBuilder builder(TeamMemberGroupEntity entity, GroupManager groupManager) {
        return new TeamMemberGroupModelBuilder()
                .id(entity.getID())
                .group(groupManager.getGroup(entity.getGroupName()))
                .role(entity.getRole())
                .team(TeamModel.builder(entity.getTeam()).build());
    }

    @Builder
    @ConstructorProperties({"id", "group", "role", "team"})
    TeamMemberGroupModel(Integer id,
                         Group group,
                         TeamRole role,
                         TeamModel team) {
        this.id = id;
        this.group = group;
        this.role = role;
        this.team = team;
    }

}
