/*
 * Stores and queries VacmanUser rows through ActiveObjects; each row links a Jira user id to a
 * holiday scheme and a workweek scheme. Writes take a VacmanUserBean, and the two scheme DAOs turn
 * its scheme ids into scheme entities before they are stored. Reads filter on the USER_ID,
 * HOLIDAY_SCHEME_ID or WORKWEEK_SCHEME_ID columns. update and delete both look the row up through
 * get first, so an unknown id gives null or false and nothing is written.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.bean.VacmanUserBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;

@Named
public class VacmanUserDAO {

    private final ActiveObjects activeObjects;
    private final HolidaySchemeDAO holidaySchemeDAO;
    private final WorkweekSchemeDAO workweekSchemeDAO;

    @Inject
    public VacmanUserDAO(@ComponentImport ActiveObjects activeObjects, HolidaySchemeDAO holidaySchemeDAO, WorkweekSchemeDAO workweekSchemeDAO) {
        this.activeObjects = activeObjects;
        this.holidaySchemeDAO = holidaySchemeDAO;
        this.workweekSchemeDAO = workweekSchemeDAO;
    }

    /**
     * The scheme columns receive the entities returned by the scheme DAOs for the bean's ids, not
     * the raw ids.
     */
    public VacmanUserEntity create(VacmanUserBean bean) {
        return activeObjects.create(VacmanUserEntity.class,
                new DBParam("USER_ID", bean.getUserId()),
                new DBParam("HOLIDAY_SCHEME_ID", holidaySchemeDAO.getById(bean.getHolidaySchemeId())),
                new DBParam("WORKWEEK_SCHEME_ID", workweekSchemeDAO.getById(bean.getWorkweekSchemeId())));
    }

    /**
     * Loads the row by the bean's id, overwrites all three fields and saves; returns null without
     * writing when no row has that id.
     */
    public VacmanUserEntity update(VacmanUserBean bean) {
        VacmanUserEntity entity = get(bean.getId());
        if (entity == null) return null;

        entity.setUserId(bean.getUserId());
        entity.setHolidayScheme(holidaySchemeDAO.getById(bean.getHolidaySchemeId()));
        entity.setWorkweekScheme(workweekSchemeDAO.getById(bean.getWorkweekSchemeId()));
        entity.save();
        return entity;
    }

    public VacmanUserEntity[] getAll() {
        return activeObjects.find(VacmanUserEntity.class);
    }

    public VacmanUserEntity get(Integer id) {
        return activeObjects.get(VacmanUserEntity.class, id);
    }

    /**
     * If several rows share a USER_ID, only the first one the query returns is given back; no
     * match yields null.
     */
    public VacmanUserEntity getByUserId(Long userId) {
        VacmanUserEntity[] entityList = activeObjects.find(VacmanUserEntity.class,
                Query.select().where("USER_ID = ?", userId));
        if (entityList.length > 0) return entityList[0];
        return null;
    }

    public VacmanUserEntity[] getByUsersIds(List<Long> usersIds) {
        // Returning early avoids building USER_ID IN (), which is not valid SQL; a null list
        // throws a NullPointerException here.
        if (usersIds.isEmpty()) return new VacmanUserEntity[0];

        // One placeholder per id: for example, three ids give ?,?,? and the clause USER_ID IN
        // (?,?,?), bound in list order.
        String placeholders = StringUtils.repeat("?", ",", usersIds.size());
        String whereClause = "USER_ID IN (" + placeholders + ")";
        Object[] whereParameters = usersIds.toArray();

        return activeObjects.find(VacmanUserEntity.class,
                Query.select().where(whereClause, whereParameters));
    }

    public VacmanUserEntity[] getByHolidaySchemeId(Integer holidaySchemeId) {
        return activeObjects.find(VacmanUserEntity.class,
                Query.select().where("HOLIDAY_SCHEME_ID = ?", holidaySchemeId));
    }

    public VacmanUserEntity[] getByWorkweekSchemeId(Integer workweekSchemeId) {
        return activeObjects.find(VacmanUserEntity.class,
                Query.select().where("WORKWEEK_SCHEME_ID = ?", workweekSchemeId));
    }

    public boolean delete(Integer id) {
        VacmanUserEntity entity = get(id);
        if (entity == null) return false;

        // Wraps the single entity in an array for the ActiveObjects delete call; returns true only
        // when a row was found and passed to delete.
        activeObjects.delete(new RawEntity[]{entity});
        return true;
    }

    public void deleteAll() {
        // Loads every row first, then deletes them all in one call.
        activeObjects.delete(activeObjects.find(VacmanUserEntity.class));
    }

}
