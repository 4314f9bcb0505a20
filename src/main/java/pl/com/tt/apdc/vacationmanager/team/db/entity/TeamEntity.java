package pl.com.tt.apdc.vacationmanager.team.db.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table(TeamEntity.TABLE_NAME)
public interface TeamEntity extends Entity {
  String TABLE_NAME = "Team";
  String ID_COLUMN = "ID";
  String NAME_COLUMN = "NAME";
  String DESCRIPTION_COLUMN = "DESCRIPTION";
  String ALLOW_USERS_VIEW_STATISTICS = "ALLOW_USERS_VIEW_STATISTICS";

  /**
   * TeamDAO.getByNames filters on this column.
   */
  @Indexed
  String getName();

  void setName(String name);

  String getDescription();

  void setDescription(String description);

  /**
   * The column is NOT NULL with a default of false. Rows created through TeamDAO take the bean's
   * value, or this default when the bean's value is null.
   */
  @NotNull
  @Default("false")
  Boolean getAllowUsersViewStatistics();

  void setAllowUsersViewStatistics(Boolean allowUsersViewStatistics);

  /**
   * The reverse name must equal the getter on the member entity. Renaming getTeam there breaks
   * both relations.
   */
  @OneToMany(reverse = "getTeam")
  TeamMemberUserEntity[] getTeamMemberUserEntities();

  @OneToMany(reverse = "getTeam")
  TeamMemberGroupEntity[] getTeamMemberGroupEntities();

}
