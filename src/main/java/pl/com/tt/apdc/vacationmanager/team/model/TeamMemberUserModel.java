package pl.com.tt.apdc.vacationmanager.team.model;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamMemberUserEntity;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;

/**
 * Immutable view of one user's direct membership in a team with one role.
 */
@Getter
@EqualsAndHashCode
@ToString
public class TeamMemberUserModel {

    private final Integer id;
    private final ApplicationUser user;
    private final TeamRole role;
    private final TeamModel team;

    /**
     * The user is resolved by the row's user id; a user that no longer exists leaves the user
     * field null. The team is converted from the row's team.
     */
    public static TeamMemberUserModelBuilder builder(TeamMemberUserEntity entity, UserManager userManager) {
        return new TeamMemberUserModelBuilder()
                .id(entity.getID())
                .user(userManager.getUserById(entity.getUserId()).orElse(null))
                .role(entity.getRole())
                .team(TeamModel.builder(entity.getTeam()).build());
    }

    @Builder
    @ConstructorProperties({"id", "user", "role", "team"})
    TeamMemberUserModel(Integer id,
                        ApplicationUser user,
                        TeamRole role,
                        TeamModel team) {
        this.id = id;
        this.user = user;
        this.role = role;
        this.team = team;
    }

}
