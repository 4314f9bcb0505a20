/*
 * Maps the Team_Member_Group table, where each row gives a named group a role in one team; getTeam
 * is the reverse side of TeamEntity.getTeamMemberGroupEntities.
 */
package pl.com.tt.apdc.vacationmanager.team.db.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;

@Preload
@Table(TeamMemberGroupEntity.TABLE_NAME)
public interface TeamMemberGroupEntity extends Entity {
  String TABLE_NAME = "Team_Member_Group";
  String ID_COLUMN = "ID";
  String GROUP_NAME_COLUMN = "GROUP_NAME";
  String ROLE_COLUMN = "ROLE";
  String TEAM_ID_COLUMN = "TEAM_ID";

  @Indexed
  @NotNull
  String getGroupName();

  void setGroupName(String groupName);

  /**
   * Not written by TeamMemberGroupDAO, which sets only group name, role and team.
   */
  String getDescription();

  void setDescription(String description);

  @Indexed
  @NotNull
  TeamRole getRole();

  void setRole(TeamRole role);

  @Indexed
  @NotNull
  TeamEntity getTeam();

  void setTeam(TeamEntity team);
}
