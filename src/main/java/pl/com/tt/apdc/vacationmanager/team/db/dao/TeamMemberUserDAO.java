/*
 * Stores and queries the rows that give a user, identified by a numeric id, a role in a team,
 * through Active Objects. Creation writes the bean's team id directly into TEAM_ID, whereas update
 * turns it into a TeamEntity via TeamDAO before calling the setter. The finders combine team, role
 * and user id filters and return the matches as a fixed-size list backed by the found array. They
 * skip the query entirely for an empty list of team ids. Create does not look for an existing
 * matching row, so duplicates of team, role and user are possible.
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

import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamMemberUserEntity;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberUserBean;

@Named
public class TeamMemberUserDAO {
  private final ActiveObjects activeObjects;
  private final TeamDAO teamDAO;

  @Inject
  public TeamMemberUserDAO(@ComponentImport ActiveObjects activeObjects, TeamDAO teamDAO) {
    this.activeObjects = activeObjects;
    this.teamDAO = teamDAO;
  }

  public TeamMemberUserEntity create(TeamMemberUserBean bean) {
    // TEAM_ID is filled from the bean's team id without loading the team row.
    return activeObjects.create(TeamMemberUserEntity.class,
            new DBParam(TeamMemberUserEntity.USER_ID_COLUMN, bean.getUserId()),
            new DBParam(TeamMemberUserEntity.ROLE_COLUMN, bean.getRole()),
            new DBParam(TeamMemberUserEntity.TEAM_ID_COLUMN, bean.getTeamId()));
  }

  public TeamMemberUserEntity update(TeamMemberUserBean bean) {
    TeamMemberUserEntity entity = getById(bean.getId());
    if (entity == null) {
      return null;
    }
    entity.setUserId(bean.getUserId());
    entity.setRole(bean.getRole());
    // setTeam needs the entity, so the id is resolved through TeamDAO first.
    entity.setTeam(teamDAO.getById(bean.getTeamId()));
    entity.save();
    return entity;
  }

  public List<TeamMemberUserEntity> getAll(){
    return Arrays.asList(activeObjects.find(TeamMemberUserEntity.class));
  }

  public List<TeamMemberUserEntity> getAllForTeam(Integer teamId){
    TeamMemberUserEntity[] entities = activeObjects.find(TeamMemberUserEntity.class, Query.select()
            .where(TeamMemberUserEntity.TEAM_ID_COLUMN + " = ?", teamId));
    return Arrays.asList(entities);
  }

  public List<TeamMemberUserEntity> getAllForTeamsIds(List<Integer> teamIds){
    // No query is run for no ids, as the clause would otherwise read "TEAM_ID IN ()".
    if (teamIds.isEmpty()){
      return Collections.emptyList();
    }
    // One "?" per id, e.g. three ids give "TEAM_ID IN (?,?,?)", filled in list order by toArray.
    String where = TeamMemberUserEntity.TEAM_ID_COLUMN + " IN (" + StringUtils.repeat("?", ",", teamIds.size()) + ")";
    TeamMemberUserEntity[] entities = activeObjects.find(TeamMemberUserEntity.class, Query.select()
            .where(where, teamIds.toArray()));
    return Arrays.asList(entities);
  }

  public List<TeamMemberUserEntity> getAllForTeamRole(Integer teamId, TeamRole role){
    TeamMemberUserEntity[] entities = activeObjects.find(TeamMemberUserEntity.class, Query.select()
            .where(TeamMemberUserEntity.TEAM_ID_COLUMN + " = ? AND " + TeamMemberUserEntity.ROLE_COLUMN + " = ?",
                    teamId, role));
    return Arrays.asList(entities);
  }

  /**
   * Yields a list since several rows may share the same team, role and user.
   */
  public List<TeamMemberUserEntity> getAllForTeamRoleUser(Integer teamId, TeamRole role, Long userId){
    TeamMemberUserEntity[] entities = activeObjects.find(TeamMemberUserEntity.class, Query.select()
            .where(TeamMemberUserEntity.TEAM_ID_COLUMN + " = ? AND " + TeamMemberUserEntity.ROLE_COLUMN + " = ? AND "
                    + TeamMemberUserEntity.USER_ID_COLUMN + " = ?",
                    teamId, role, userId));
    return Arrays.asList(entities);
  }

  /**
   * Gives membership rows; the teams themselves come from each row's getTeam.
   */
  public List<TeamMemberUserEntity> getTeamsForUser(TeamRole role, Long userId) {
    TeamMemberUserEntity[] entities = activeObjects.find(TeamMemberUserEntity.class, Query.select()
            .where(TeamMemberUserEntity.ROLE_COLUMN + " = ? AND " + TeamMemberUserEntity.USER_ID_COLUMN + " = ?",
                    role, userId));
    return Arrays.asList(entities);
  }

  public TeamMemberUserEntity getById(Integer id){
    return activeObjects.get(TeamMemberUserEntity.class, id);
  }

  /**
   * Nothing is deleted and false is returned when the id matches no row.
   */
  public boolean delete(Integer id) {
    TeamMemberUserEntity entity = getById(id);
    if (entity==null){
      return false;
    }
    activeObjects.delete(entity);
    return true;
  }

  public void deleteAll() {
    activeObjects.delete(activeObjects.find(TeamMemberUserEntity.class));
  }
}
