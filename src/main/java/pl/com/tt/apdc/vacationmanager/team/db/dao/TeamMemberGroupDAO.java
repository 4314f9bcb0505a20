/*
 * Stores and queries the rows that give a named group a role in a team, using Active Objects. Rows
 * are created with the raw team id in TEAM_ID, while update resolves that id into a TeamEntity
 * through TeamDAO because the entity's setter takes the team object. Finders filter by team, role
 * and group name in varying combinations and wrap the found array in a fixed-size list. Given no
 * team ids, they return an empty list without querying. Nothing here checks for an existing row
 * before create, so the same team, role and group may appear more than once.
 */
package pl.com.tt.apdc.vacationmanager.team.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamMemberGroupEntity;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberGroupBean;

@Named
public class TeamMemberGroupDAO {
  private final ActiveObjects activeObjects;
  private final TeamDAO teamDAO;

  @Inject
  public TeamMemberGroupDAO(@ComponentImport ActiveObjects activeObjects, TeamDAO teamDAO) {
    this.activeObjects = activeObjects;
    this.teamDAO = teamDAO;
  }

  public TeamMemberGroupEntity create(TeamMemberGroupBean bean) {
    // The bean's team id goes straight into TEAM_ID without loading the team.
    return activeObjects.create(TeamMemberGroupEntity.class,
            new DBParam(TeamMemberGroupEntity.GROUP_NAME_COLUMN, bean.getGroupName()),
            new DBParam(TeamMemberGroupEntity.ROLE_COLUMN, bean.getRole()),
            new DBParam(TeamMemberGroupEntity.TEAM_ID_COLUMN, bean.getTeamId()));
  }

  public TeamMemberGroupEntity update(TeamMemberGroupBean bean) {
    TeamMemberGroupEntity entity = getById(bean.getId());
    if (entity == null) {
      return null;
    }
    entity.setGroupName(bean.getGroupName());
    entity.setRole(bean.getRole());
    // The setter takes an entity, so the team is looked up by id first.
    entity.setTeam(teamDAO.getById(bean.getTeamId()));
    entity.save();
    return entity;
  }

  public List<TeamMemberGroupEntity> getAll(){
    return Arrays.asList(activeObjects.find(TeamMemberGroupEntity.class));
  }

  public List<TeamMemberGroupEntity> getAllForTeam(Integer teamId){
    TeamMemberGroupEntity[] entities = activeObjects.find(TeamMemberGroupEntity.class, Query.select()
            .where(TeamMemberGroupEntity.TEAM_ID_COLUMN + " = ?", teamId));
    return Arrays.asList(entities);
  }

  public List<TeamMemberGroupEntity> getAllForTeamsIds(List<Integer> teamIds){
    // Returns early because an empty list would build "TEAM_ID IN ()".
    if (teamIds.isEmpty()){
      return Collections.emptyList();
    }
    // Placeholders match the id count, e.g. ids [4, 9] give "TEAM_ID IN (?,?)", bound in list
    // order.
    String where = TeamMemberGroupEntity.TEAM_ID_COLUMN + " IN (" + StringUtils.repeat("?", ",", teamIds.size()) + ")";
    TeamMemberGroupEntity[] entities = activeObjects.find(TeamMemberGroupEntity.class, Query.select()
            .where(where, teamIds.toArray()));
    return Arrays.asList(entities);
  }

  public List<TeamMemberGroupEntity> getAllForTeamRole(Integer teamId, TeamRole role){
    TeamMemberGroupEntity[] entities = activeObjects.find(TeamMemberGroupEntity.class, Query.select()
            .where(TeamMemberGroupEntity.TEAM_ID_COLUMN + " = ? AND " + TeamMemberGroupEntity.ROLE_COLUMN + " = ?",
                    teamId, role));
    return Arrays.asList(entities);
  }

  /**
   * A list is returned because create does not prevent rows with the same team, role and group.
   */
  public List<TeamMemberGroupEntity> getAllForTeamRoleGroup(Integer teamId, TeamRole role, String groupName){
    TeamMemberGroupEntity[] entities = activeObjects.find(TeamMemberGroupEntity.class, Query.select()
            .where(TeamMemberGroupEntity.TEAM_ID_COLUMN + " = ? AND " + TeamMemberGroupEntity.ROLE_COLUMN + " = ? AND "
                    + TeamMemberGroupEntity.GROUP_NAME_COLUMN + " = ?",
                    teamId, role, groupName));
    return Arrays.asList(entities);
  }

  /**
   * Returns membership rows, not teams; each row's getTeam gives the team in which the group holds
   * that role.
   */
  public List<TeamMemberGroupEntity> getTeamsForGroup(TeamRole role, String groupName) {
    TeamMemberGroupEntity[] entities = activeObjects.find(TeamMemberGroupEntity.class, Query.select()
            .where(TeamMemberGroupEntity.ROLE_COLUMN + " = ? AND " + TeamMemberGroupEntity.GROUP_NAME_COLUMN + " = ?",
                    role, groupName));
    return Arrays.asList(entities);
  }

  public TeamMemberGroupEntity getById(Integer id){
    return activeObjects.get(TeamMemberGroupEntity.class, id);
  }

  /**
   * Returns false, deleting nothing, when no row has this id.
   */
  public boolean delete(Integer id) {
    TeamMemberGroupEntity entity = getById(id);
    if (entity==null){
      return false;
    }
    activeObjects.delete(entity);
    return true;
  }

  public void deleteAll() {
    activeObjects.delete(activeObjects.find(TeamMemberGroupEntity.class));
  }
}
