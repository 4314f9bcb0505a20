/*
 * Stores and reads workweek schemes through ActiveObjects. create copies a bean's name, type and
 * seven per-day minute values into a new row. update loads the row by the bean's id, checks the
 * type rule, copies the same fields and saves. getById, delete and deleteAll work on rows by id or
 * on the whole table. update returns null and delete returns false when the id matches no row, so
 * callers can tell a missing scheme from a saved one.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao;

import static pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity.FRIDAY_WORK_MINUTES_COLUMN;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity.MONDAY_WORK_MINUTES_COLUMN;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity.NAME_COLUMN;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity.SATURDAY_WORK_MINUTES_COLUMN;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity.SUNDAY_WORK_MINUTES_COLUMN;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity.THURSDAY_WORK_MINUTES_COLUMN;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity.TUESDAY_WORK_MINUTES_COLUMN;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity.TYPE_COLUMN;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity.WEDNESDAY_WORK_MINUTES_COLUMN;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.DayOfWeek;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;

import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

@Named
public class WorkweekSchemeDAO {

    /**
     * Single ActiveObjects handle that every method uses to reach the scheme table directly.
     */
    private final ActiveObjects activeObjects;

    @Inject
    public WorkweekSchemeDAO(@ComponentImport final ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * Creates {@link WorkweekSchemeEntity} and saves it in database.
     *
     * @param schemeBean {@link WorkweekSchemeBean} object to create
     * @return created and saved {@link WorkweekSchemeEntity}
     */
    public WorkweekSchemeEntity create(final WorkweekSchemeBean schemeBean) {
        // Each DBParam pairs a column-name constant from WorkweekSchemeEntity with a value, so the
        // strings must match the entity's columns; the seven day values are read one by one with
        // getWorkMinutes.
        return activeObjects.create(
                WorkweekSchemeEntity.class,
                new DBParam(NAME_COLUMN, schemeBean.getName()),
                new DBParam(MONDAY_WORK_MINUTES_COLUMN, schemeBean.getWorkMinutes(DayOfWeek.MONDAY)),
                new DBParam(TUESDAY_WORK_MINUTES_COLUMN, schemeBean.getWorkMinutes(DayOfWeek.TUESDAY)),
                new DBParam(WEDNESDAY_WORK_MINUTES_COLUMN, schemeBean.getWorkMinutes(DayOfWeek.WEDNESDAY)),
                new DBParam(THURSDAY_WORK_MINUTES_COLUMN, schemeBean.getWorkMinutes(DayOfWeek.THURSDAY)),
                new DBParam(FRIDAY_WORK_MINUTES_COLUMN, schemeBean.getWorkMinutes(DayOfWeek.FRIDAY)),
                new DBParam(SATURDAY_WORK_MINUTES_COLUMN, schemeBean.getWorkMinutes(DayOfWeek.SATURDAY)),
                new DBParam(SUNDAY_WORK_MINUTES_COLUMN, schemeBean.getWorkMinutes(DayOfWeek.SUNDAY)),
                new DBParam(TYPE_COLUMN, schemeBean.getType())
        );
    }

    /**
     * Updates existing workweek scheme entity in database with provided changes.
     *
     * @param changedScheme workweek scheme bean to be updated
     * @return updated workweek scheme entity or null if doesn't exist in database
     */
    public WorkweekSchemeEntity update(final WorkweekSchemeBean changedScheme) {
        // update and delete both treat a null lookup result as "no such row" and stop before
        // touching anything.
        final WorkweekSchemeEntity entity = getById(changedScheme.getId());
        if (entity == null) {
            return null;
        }

        // Runs before any setter, so a rejected bean leaves the entity unchanged; e.g. Mon–Fri 480
        // with Sat/Sun 0 passes, while Mon 480 and Fri 360 throws.
        if (changedScheme.getType() == WorkweekSchemeType.SAME_WORK_MINUTES_FOR_ALL_DAYS && daysHaveDifferentWorkMinutes(changedScheme)) {
            throw new IllegalArgumentException("given scheme type must have the same work minutes for all working days");
        }

        // Setters change only the in-memory entity; nothing reaches the database until save below.
        entity.setName(changedScheme.getName());
        entity.setType(changedScheme.getType());

        entity.setMondayWorkMinutes(changedScheme.getWorkMinutes(DayOfWeek.MONDAY));
        entity.setTuesdayWorkMinutes(changedScheme.getWorkMinutes(DayOfWeek.TUESDAY));
        entity.setWednesdayWorkMinutes(changedScheme.getWorkMinutes(DayOfWeek.WEDNESDAY));
        entity.setThursdayWorkMinutes(changedScheme.getWorkMinutes(DayOfWeek.THURSDAY));
        entity.setFridayWorkMinutes(changedScheme.getWorkMinutes(DayOfWeek.FRIDAY));
        entity.setSaturdayWorkMinutes(changedScheme.getWorkMinutes(DayOfWeek.SATURDAY));
        entity.setSundayWorkMinutes(changedScheme.getWorkMinutes(DayOfWeek.SUNDAY));

        // Writes all fields changed above in one call; skipping it would return an entity whose
        // changes are never stored.
        entity.save();
        return entity;
    }

    /**
     * True when at least two positive day values differ; each positive value is compared with the
     * first one, so the order of the map's values does not matter.
     */
    private boolean daysHaveDifferentWorkMinutes(final WorkweekSchemeBean schemeBeanCandidate) {
        final List<Integer> nonZeroWorkMinutes = schemeBeanCandidate.getWorkweekMinutes()
                .values()
                .stream()
                .filter(minutes -> minutes > 0)
                .collect(Collectors.toList());
        // No positive minutes at all, including an empty map, counts as uniform, so a scheme with
        // no working days passes.
        if (nonZeroWorkMinutes.isEmpty()) {
            return false;
        }

        // Uses equals because the values are boxed Integers; == would compare references and could
        // report 480 and 480 as different.
        return nonZeroWorkMinutes.stream().anyMatch(minutes -> !minutes.equals(nonZeroWorkMinutes.get(0)));
    }

    /**
     * Get all workweek scheme entities from database.
     *
     * @return {@link WorkweekSchemeEntity}s found
     */
    public WorkweekSchemeEntity[] getAll() {
        return activeObjects.find(WorkweekSchemeEntity.class);
    }

    /**
     * Get workweek scheme entity from database with given id.
     *
     * @return {@link WorkweekSchemeEntity} found
     */
    public WorkweekSchemeEntity getById(final Integer id) {
        return activeObjects.get(WorkweekSchemeEntity.class, id);
    }

    /**
     * Delete workweek scheme entity from database with given id.
     *
     * @return true if entity was present and deleted
     */
    public boolean delete(final Integer id) {
        // Looks the row up first so a missing id gives false instead of calling delete on null.
        final WorkweekSchemeEntity entity = getById(id);
        if (entity == null) {
            return false;
        }

        activeObjects.delete(entity);
        return true;
    }

    /**
     * Deletes all workweek schemes from database.
     */
    public void deleteAll() {
        // Finds every scheme row and removes them in a single delete call.
        activeObjects.delete(activeObjects.find(WorkweekSchemeEntity.class));
    }
}
