/*
 * Persists and queries per-period vacation instances through ActiveObjects, where each instance
 * row may point to a user vacation definition that holds the user id and vacation kind. Most
 * lookups join the instance table (alias INST or UID) to the definition table (alias DEF or UVD)
 * to filter by user, kind or definition id, then test a date or date range against the instance's
 * period start and end. Create and update copy the model's amounts as doubles and its minute
 * counts as they are. Create resolves the definition through the injected definition DAO. The bulk
 * update and delete methods fetch the matching rows first, then save or delete them.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance.AvailableTimeUpdateStrategy;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.DayUtils;

@Named
public class UserVacationInstanceDAOImpl implements UserVacationInstanceDAO {

    /**
     * Supplied by the host through the component import and used for every query, create, save and
     * delete here.
     */
    private final ActiveObjects activeObjects;
    /**
     * Used only by create, to turn the model's definition id into the entity that the new row
     * links to.
     */
    private final UserVacationDefinitionDAO userVacationDefinitionDAO;

    @Inject
    public UserVacationInstanceDAOImpl(@ComponentImport ActiveObjects activeObjects, UserVacationDefinitionDAO userVacationDefinitionDAO) {
        this.activeObjects = activeObjects;
        this.userVacationDefinitionDAO = userVacationDefinitionDAO;
    }

    @Override
    public UserVacationInstanceEntity create(UserVacationInstanceModel userVacationInstanceModel) {
        // With no definition model, no row is written and the caller gets null, so callers must
        // handle a null result.
        if (userVacationInstanceModel.getUserVacationDefinitionModel() == null) {
            return null;
        }
        // The row is inserted here, before the definition is looked up, and each amount is unboxed
        // with doubleValue, so a null amount in the model throws before anything is written.
        UserVacationInstanceEntity userVacationInstanceEntity = activeObjects.create(UserVacationInstanceEntity.class,
                new DBParam("PERIOD_START_DATE", DateConverter.toDate(userVacationInstanceModel.getPeriodStartDate())),
                new DBParam("PERIOD_END_DATE", DateConverter.toDate(userVacationInstanceModel.getPeriodEndDate())),
                new DBParam("ENTITLED_DAYS", userVacationInstanceModel.getEntitledDays().doubleValue()),
                new DBParam("CARRY_OVER_DAYS", userVacationInstanceModel.getCarryOverDays().doubleValue()),
                new DBParam("CARRY_OVER_MINUTES", userVacationInstanceModel.getCarryOverMinutes()),
                new DBParam("USED_DAYS", userVacationInstanceModel.getUsedDays().doubleValue()),
                new DBParam("AVAILABLE_DAYS", userVacationInstanceModel.getAvailableDays().doubleValue()),
                new DBParam("USED_MINUTES", userVacationInstanceModel.getUsedMinutes()),
                new DBParam("AVAILABLE_MINUTES", userVacationInstanceModel.getAvailableMinutes()));
        // If no definition has this id, the row written above stays in the table unlinked and is
        // still returned.
        final UserVacationDefinitionEntity definitionEntity = userVacationDefinitionDAO
                .getById(userVacationInstanceModel.getUserVacationDefinitionModel().getId());
        if (definitionEntity != null) {
            userVacationInstanceEntity.setUserVacationDefinition(definitionEntity);
            // The setter only changes the entity in memory, and save writes the foreign key to the
            // database.
            userVacationInstanceEntity.save();
        }
        return userVacationInstanceEntity;
    }

    @Override
    public UserVacationInstanceEntity[] getAll() {
        return activeObjects.find(UserVacationInstanceEntity.class);
    }

    @Override
    public UserVacationInstanceEntity[] getByDate(Date date) {
        // Both bounds are inclusive, so a period from 1 January to 31 December matches a date of
        // 31 December.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select().where("PERIOD_START_DATE <= ? AND PERIOD_END_DATE >= ?",
                        date, date));
    }

    @Override
    public UserVacationInstanceEntity[] getByDateAndUserId(Date date, long userId) {
        // The alias strings must match the names used in the join and where clauses. Distinct
        // keeps each instance once in the result, whatever rows the join produces.
        return activeObjects.find(UserVacationInstanceEntity.class, Query.select().distinct()
                .join(UserVacationDefinitionEntity.class, "UID.USER_VACATION_DEFINITION_ID = UVD.ID")
                .alias(UserVacationDefinitionEntity.class, "UVD")
                .alias(UserVacationInstanceEntity.class, "UID")
                .where("UVD.USER_ID = ? AND UID.PERIOD_START_DATE <= ? AND UID.PERIOD_END_DATE >= ?", userId, date, date));
    }

    @Override
    public UserVacationInstanceEntity[] get(long userId, LocalDate startDate, LocalDate endDate) {
        // This is an overlap test, so endDate binds to the start comparison and startDate to the
        // end comparison. For a range of 10 to 20 March, an instance from 15 March to 15 April
        // matches, but one ending on 9 March does not.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select()
                        .alias(UserVacationDefinitionEntity.class, "DEF")
                        .alias(UserVacationInstanceEntity.class, "INST")
                        .join(UserVacationDefinitionEntity.class, "INST.USER_VACATION_DEFINITION_ID = DEF.ID")
                        .where("DEF.USER_ID = ? AND INST.PERIOD_START_DATE <= ? AND INST.PERIOD_END_DATE >= ?",
                                userId, DateConverter.toDate(endDate), DateConverter.toDate(startDate)));
    }

    @Override
    public UserVacationInstanceEntity[] get(long userId, Integer vacationKindId, LocalDate startDate, LocalDate endDate) {
        // Uses the same overlap test as the user-only overload, narrowed to the definitions of one
        // vacation kind.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select()
                        .alias(UserVacationDefinitionEntity.class, "DEF")
                        .alias(UserVacationInstanceEntity.class, "INST")
                        .join(UserVacationDefinitionEntity.class, "INST.USER_VACATION_DEFINITION_ID = DEF.ID")
                        .where("DEF.USER_ID = ? AND DEF.VACATION_KIND_ID = ? AND INST.PERIOD_START_DATE <= ? AND INST.PERIOD_END_DATE >= ?",
                                userId, vacationKindId, DateConverter.toDate(endDate), DateConverter.toDate(startDate)));
    }

    @Override
    public UserVacationInstanceEntity[] getByDefinitionAndDate(LocalDate date, Integer definitionId) {
        // The same date is bound twice, so this matches only instances of that definition whose
        // period contains the date.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select()
                        .alias(UserVacationDefinitionEntity.class, "DEF")
                        .alias(UserVacationInstanceEntity.class, "INST")
                        .join(UserVacationDefinitionEntity.class, "INST.USER_VACATION_DEFINITION_ID = DEF.ID")
                        .where("DEF.ID = ? AND INST.PERIOD_START_DATE <= ? AND INST.PERIOD_END_DATE >= ?",
                                definitionId, DateConverter.toDate(date), DateConverter.toDate(date)));
    }

    @Override
    public UserVacationInstanceEntity[] getByDefinitionOrderedByPeriodStartDate(Integer definitionId) {
        // Filters on the foreign key column directly, with no join, and returns the rows sorted by
        // period start in the query's default ascending order.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select()
                        .where("USER_VACATION_DEFINITION_ID = ?", definitionId)
                        .order("PERIOD_START_DATE"));
    }

    @Override
    public UserVacationInstanceEntity getById(int id) {
        // Update and delete treat a null result from this lookup as a missing id.
        return activeObjects.get(UserVacationInstanceEntity.class, id);
    }

    @Override
    public UserVacationInstanceEntity[] get(long userId) {
        // Returns the user's instances across all definitions and periods, with no ordering.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select()
                        .alias(UserVacationDefinitionEntity.class, "DEF")
                        .alias(UserVacationInstanceEntity.class, "INST")
                        .join(UserVacationDefinitionEntity.class, "INST.USER_VACATION_DEFINITION_ID = DEF.ID")
                        .where("DEF.USER_ID = ?", userId));
    }

    @Override
    public UserVacationInstanceEntity update(UserVacationInstanceModel updatedModel) {
        // Only the model's id locates the row, and the definition link is never changed by an
        // update.
        final UserVacationInstanceEntity entity = getById(updatedModel.getId());
        if (entity == null) {
            return null;
        }
        // Every amount and both period dates are overwritten from the model, so a null amount
        // throws before save and nothing is persisted.
        entity.setCarryOverDays(updatedModel.getCarryOverDays().doubleValue());
        entity.setCarryOverMinutes(updatedModel.getCarryOverMinutes());
        entity.setEntitledDays(updatedModel.getEntitledDays().doubleValue());
        entity.setPeriodEndDate(DateConverter.toDate(updatedModel.getPeriodEndDate()));
        entity.setPeriodStartDate(DateConverter.toDate(updatedModel.getPeriodStartDate()));
        entity.setUsedDays(updatedModel.getUsedDays().doubleValue());
        entity.setAvailableDays(updatedModel.getAvailableDays().doubleValue());
        entity.setUsedMinutes(updatedModel.getUsedMinutes());
        entity.setAvailableMinutes(updatedModel.getAvailableMinutes());
        // One save writes all the setter changes above together.
        entity.save();
        return entity;
    }

    @Override
    public void updateAvailableTimeForVacationKind(int vacationKindId, AvailableTimeUpdateStrategy updateStrategy) {
        // Selects every instance of the vacation kind, whatever its period or user.
        final Query query = Query.select()
                .alias(UserVacationDefinitionEntity.class, "DEF")
                .alias(UserVacationInstanceEntity.class, "INST")
                .join(UserVacationDefinitionEntity.class, "INST.USER_VACATION_DEFINITION_ID = DEF.ID")
                .where("DEF.VACATION_KIND_ID = ?", vacationKindId);
        final UserVacationInstanceEntity[] entities = activeObjects.find(UserVacationInstanceEntity.class, query);
        for (UserVacationInstanceEntity entity : entities) {
            // The strategy changes the entity in memory, and each row is saved right after it is
            // changed. If a later row fails, the rows already saved keep their new values.
            updateStrategy.update(entity);
            entity.save();
        }
    }

    @Override
    public UserVacationInstanceEntity[] getByDefinitionOrderedByPeriodStartDate(UserVacationDefinitionModel userVacationDefinitionModel) {
        // Same query as the Integer overload, with the id taken from the model, so a null model
        // throws.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select()
                        .where("USER_VACATION_DEFINITION_ID = ?", userVacationDefinitionModel.getId())
                        .order("PERIOD_START_DATE")
        );
    }

    @Override
    public void deleteAll() {
        // Loads every instance into memory and then passes them all to a single delete call.
        final UserVacationInstanceEntity[] entities = getAll();
        activeObjects.delete(entities);
    }

    @Override
    public boolean delete(int id) {
        // Returns false instead of throwing when no row has this id.
        final UserVacationInstanceEntity entity = getById(id);
        if (entity == null) {
            return false;
        }
        activeObjects.delete(entity);
        return true;
    }

    @Override
    public List<UserVacationInstanceEntity> getInstancesByVacationKindWithNonZeroAvailableMinutes(int vacationKindId) {
        // The positive-minutes test runs in the query, so rows with zero or negative available
        // minutes are never loaded.
        final Query query = Query.select()
                .alias(UserVacationDefinitionEntity.class, "DEF")
                .alias(UserVacationInstanceEntity.class, "INST")
                .join(UserVacationDefinitionEntity.class, "INST.USER_VACATION_DEFINITION_ID = DEF.ID")
                .where("DEF.VACATION_KIND_ID = ? AND INST.AVAILABLE_MINUTES > 0", vacationKindId);
        final UserVacationInstanceEntity[] entities = activeObjects.find(UserVacationInstanceEntity.class, query);
        // The list is fixed-size and backed by the array, so add or remove calls on it throw.
        return Arrays.asList(entities);
    }

    @Override
    public List<UserVacationInstanceEntity> getInstancesByVacationKindWithAvailableHalfDay(int vacationKindId) {
        // The half-day condition is checked in Java, not SQL, so every instance of the kind is
        // loaded and then filtered with DayUtils on its available days.
        final Query query = Query.select()
                .alias(UserVacationDefinitionEntity.class, "DEF")
                .alias(UserVacationInstanceEntity.class, "INST")
                .join(UserVacationDefinitionEntity.class, "INST.USER_VACATION_DEFINITION_ID = DEF.ID")
                .where("DEF.VACATION_KIND_ID = ?", vacationKindId);
        final UserVacationInstanceEntity[] entities = activeObjects.find(UserVacationInstanceEntity.class, query);
        return Arrays.stream(entities)
                .filter(userVacationInstance -> DayUtils.containsHalfDay(userVacationInstance.getAvailableDays().doubleValue()))
                .collect(Collectors.toList());
    }

    @Override
    public UserVacationInstanceEntity[] get(Integer vacationKindId, LocalDate startDate, LocalDate endDate) {
        // Uses the same overlap test as the per-user overloads, across all users' definitions of
        // one vacation kind.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select()
                        .alias(UserVacationDefinitionEntity.class, "DEF")
                        .alias(UserVacationInstanceEntity.class, "INST")
                        .join(UserVacationDefinitionEntity.class, "INST.USER_VACATION_DEFINITION_ID = DEF.ID")
                        .where("DEF.VACATION_KIND_ID = ? AND INST.PERIOD_START_DATE <= ? AND INST.PERIOD_END_DATE >= ?",
                                vacationKindId, DateConverter.toDate(endDate), DateConverter.toDate(startDate)));
    }
}
