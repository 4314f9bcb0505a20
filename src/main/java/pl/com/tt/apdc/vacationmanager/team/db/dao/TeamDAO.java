/*
 * Stores and reads team rows through Active Objects, copying fields from a TeamBean on create and
 * update. Deleting one team also removes its user and group membership rows, which refer to the
 * team through their TEAM_ID column, so those rows are cleared before the team row itself. Lookups
 * by id return null when no row matches, and update and delete pass that on as null and false.
 */
package pl.com.tt.apdc.vacationmanager.team.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamEntity;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;

@Named
public class TeamDAO {
  private final ActiveObjects activeObjects;

  @Inject
  public TeamDAO(@ComponentImport ActiveObjects activeObjects) {
    this.activeObjects = activeObjects;
  }

  public TeamEntity create(TeamBean bean) {
    // A mutable list is needed because the statistics flag is appended only when it is set.
    List<DBParam> params = new ArrayList<>(Arrays.asList(
            new DBParam(TeamEntity.NAME_COLUMN, bean.getName()),
            new DBParam(TeamEntity.DESCRIPTION_COLUMN, bean.getDescription())));
    // A null flag is left out, so the column's default applies.
    if (bean.getAllowUsersViewStatistics() != null) {
      params.add(new DBParam(TeamEntity.ALLOW_USERS_VIEW_STATISTICS, bean.getAllowUsersViewStatistics()));
    }
    return activeObjects.create(TeamEntity.class, params.toArray(new DBParam[0]));
  }

  public TeamEntity update(TeamBean bean) {
    TeamEntity entity = getById(bean.getId());
    if (entity == null) {
      return null;
    }
    entity.setName(bean.getName());
    entity.setDescription(bean.getDescription());
    entity.setAllowUsersViewStatistics(bean.getAllowUsersViewStatistics());
    entity.save();
    return entity;
  }

  public List<TeamEntity> getAll(){
    return Arrays.asList(activeObjects.find(TeamEntity.class));
  }

  public TeamEntity getById(Integer id){
    return activeObjects.get(TeamEntity.class, id);
  }

  public boolean delete(Integer id) {
    TeamEntity entity = getById(id);
    if (entity==null){
      return false;
    }
    // The team's membership rows go first, also those whose user or group no longer resolves.
    activeObjects.delete(entity.getTeamMemberUserEntities());
    activeObjects.delete(entity.getTeamMemberGroupEntities());
    // The team row goes last, once no membership row still points at it.
    activeObjects.delete(entity);
    return true;
  }

  public void deleteAll() {
    // Only team rows are removed here; membership rows are not touched.
    activeObjects.delete(activeObjects.find(TeamEntity.class));
  }

  public List<TeamEntity> getByNames(Set<String> names) {
    // Skips the query, since an empty set would build the clause "NAME IN ()".
    if (names.isEmpty()){
      return Collections.emptyList();
    }
    // One placeholder per name, e.g. three names give "NAME IN (?,?,?)", bound in the set's
    // iteration order by toArray.
    String whereClause = TeamEntity.NAME_COLUMN + " IN (" + StringUtils.repeat("?", ",", names.size()) + ")";
    TeamEntity[] entities = activeObjects.find(TeamEntity.class, Query.select()
            .distinct()
            .where(whereClause, names.toArray()));
    return Arrays.asList(entities);

  }
}
