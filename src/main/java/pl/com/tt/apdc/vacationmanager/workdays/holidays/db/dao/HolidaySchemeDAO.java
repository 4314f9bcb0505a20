package pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao;

import static pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity.NAME_COLUMN;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;

/**
 * Reads and writes HolidaySchemeEntity rows through ActiveObjects and hands entities, not beans,
 * back to callers.
 */
@Named
public class HolidaySchemeDAO {

    private final ActiveObjects activeObjects;

    @Inject
    public HolidaySchemeDAO(@ComponentImport final ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * Creates {@link HolidaySchemeEntity} and saves it in database. The ID column is generated and
     * is not taken from the bean.
     *
     * @param schemeBean {@link HolidaySchemeBean} object to create
     * @return created and saved {@link HolidaySchemeEntity}
     */
    public HolidaySchemeEntity create(final HolidaySchemeBean schemeBean) {
        return activeObjects.create(
                HolidaySchemeEntity.class,
                new DBParam(NAME_COLUMN, schemeBean.getName())
        );
    }

    /**
     * Updates existing holiday scheme entity in database with provided changes.
     *
     * @param changedScheme holiday scheme bean to be updated
     * @return updated holiday scheme entity or null if doesn't exist in database
     */
    public HolidaySchemeEntity update(final HolidaySchemeBean changedScheme) {
        final HolidaySchemeEntity entity = getById(changedScheme.getId());
        if (entity == null) {
            return null;
        }

        entity.setName(changedScheme.getName());
        entity.save();
        return entity;
    }

    /**
     * Get all holiday scheme entities from database.
     *
     * @return {@link HolidaySchemeEntity}s found, an empty array when there are none
     */
    public HolidaySchemeEntity[] getAll() {
        return activeObjects.find(HolidaySchemeEntity.class);
    }

    /**
     * Get holiday scheme entity from database with given id.
     *
     * @return {@link HolidaySchemeEntity} found, or null when no row has this id
     */
    public HolidaySchemeEntity getById(final Integer id) {
        return activeObjects.get(HolidaySchemeEntity.class, id);
    }

    /**
     * Delete holiday scheme entity from database with given id.
     *
     * @return true if entity was present and deleted
     */
    public boolean delete(final Integer id) {
        final HolidaySchemeEntity entity = getById(id);
        if (entity == null) {
            return false;
        }

        activeObjects.delete(entity);
        return true;
    }

    /**
     * Deletes all holiday schemes from database.
     */
    public void deleteAll() {
        activeObjects.delete(activeObjects.find(HolidaySchemeEntity.class));
    }
}
