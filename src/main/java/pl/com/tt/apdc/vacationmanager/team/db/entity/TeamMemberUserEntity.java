/*
 * Maps the Team_Member_User table, where each row gives one user id a role in one team; getTeam is
 * stored in the TEAM_ID column and feeds TeamEntity.getTeamMemberUserEntities.
 */
package pl.com.tt.apdc.vacationmanager.team.db.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;

@Preload
@Table(TeamMemberUserEntity.TABLE_NAME)
public interface TeamMemberUserEntity extends Entity {
  String TABLE_NAME = "Team_Member_User";
  String ID_COLUMN = "ID";
  String USER_ID_COLUMN = "USER_ID";
  String ROLE_COLUMN = "ROLE";
  String TEAM_ID_COLUMN = "TEAM_ID";

  @NotNull
  @Indexed
  Long getUserId();

  void setUserId(Long userId);

  /**
   * TeamMemberUserDAO never sets this; it writes only user id, role and team.
   */
  String getDescription();

  void setDescription(String description);

  @NotNull
  @Indexed
  TeamRole getRole();

  void setRole(TeamRole role);

  @NotNull
  @Indexed
  TeamEntity getTeam();

  void setTeam(TeamEntity team);
}
