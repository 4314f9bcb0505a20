/*
 * Active Objects implementation of the definition DAO, registered as an injectable component that
 * receives the host's ActiveObjects service. Reads build Query objects whose where clauses name
 * columns through the entity's constants, so renaming a column means updating those constants.
 * Creation inserts the scalar columns first and links the vacation kind in a second save. Update
 * rewrites only the scalar columns and leaves the kind as it was.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Named
public class UserVacationDefinitionDAOImpl implements UserVacationDefinitionDAO {

	private final ActiveObjects activeObjects;

	@Inject
	public UserVacationDefinitionDAOImpl(@ComponentImport final ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	@Override
	public UserVacationDefinitionEntity create(UserVacationDefinitionModel userVacationDefinitionModel) {
		// Without a vacation type, no row is inserted and the caller receives null.
		if (userVacationDefinitionModel.getVacationTypeModel() == null) {
			return null;
		}
		// Dates pass through DateConverter. The day limit is read with doubleValue(), so a null
		// limit throws before any row is written.
		UserVacationDefinitionEntity userVacationDefinitionEntity = activeObjects.create(
				UserVacationDefinitionEntity.class, new DBParam(UserVacationDefinitionEntity.USER_ID_COLUMN, userVacationDefinitionModel.getUserId()),
				new DBParam(UserVacationDefinitionEntity.START_DATE_COLUMN, DateConverter.toDate(userVacationDefinitionModel.getStartDate())),
				new DBParam(UserVacationDefinitionEntity.VALID_THROUGH_COLUMN, DateConverter.toDate(userVacationDefinitionModel.getEndDate())),
				new DBParam(UserVacationDefinitionEntity.DAY_LIMIT_COLUMN, userVacationDefinitionModel.getDayLimit().doubleValue()));

		// Looks up the kind by the type model's id. If no kind row matches, the definition is
		// returned already inserted but with no kind.
		VacationKindEntity[] vacationKindEntity = activeObjects.find(VacationKindEntity.class,
				Query.select().where("ID = ?",
						userVacationDefinitionModel.getVacationTypeModel().getId()));

		if (vacationKindEntity.length > 0) {
			userVacationDefinitionEntity.setVacationKind(vacationKindEntity[0]);
			userVacationDefinitionEntity.save();
		}

		return userVacationDefinitionEntity;
	}

	@Override
	public UserVacationDefinitionEntity getByUserId(long userId) {
		// Returns the first match in whatever order the database yields it, or null when the user
		// has no definition.
		UserVacationDefinitionEntity[] entities = activeObjects.find(UserVacationDefinitionEntity.class,
				Query.select().where(UserVacationDefinitionEntity.USER_ID_COLUMN + " = ? ", userId));
		if (entities.length > 0) {
			return entities[0];
		}
		return null;
	}

	@Override
	public UserVacationDefinitionEntity[] getAllByUserId(long userId) {
		return activeObjects.find(UserVacationDefinitionEntity.class,
				Query.select().where(UserVacationDefinitionEntity.USER_ID_COLUMN + " = ? ", userId));
	}

	@Override
	public UserVacationDefinitionEntity[] getByUserIdAndVacationKind(long userId, int vacationKindId) {
		return activeObjects.find(UserVacationDefinitionEntity.class,
				Query.select().where(UserVacationDefinitionEntity.USER_ID_COLUMN + " = ? AND "
								+ UserVacationDefinitionEntity.VACATION_KIND_ID_COLUMN + " = ?",
						userId, vacationKindId));
	}

	@Override
	public boolean hasAnyByUserIdAndVacationKind(long userId, int vacationKindId) {
		// limit(1) makes the existence check fetch at most one row.
		return activeObjects.find(UserVacationDefinitionEntity.class,
				Query.select().where(UserVacationDefinitionEntity.USER_ID_COLUMN + " = ? AND "
								+ UserVacationDefinitionEntity.VACATION_KIND_ID_COLUMN + " = ?", userId, vacationKindId)
						.limit(1)).length > 0;
	}

	@Override
	public UserVacationDefinitionEntity getById(int id) {
		// delete and update both treat a null from this lookup as a missing row.
		return activeObjects.get(UserVacationDefinitionEntity.class, id);
	}

	@Override
	public UserVacationDefinitionEntity[] getAll() {
		return activeObjects.find(UserVacationDefinitionEntity.class);
	}

	@Override
	public void deleteAll() {
		// Loads every definition and passes them to a single delete call; an empty table yields an
		// empty array.
		UserVacationDefinitionEntity[] entities = getAll();
		activeObjects.delete(entities);
	}

	@Override
	public boolean delete(int id) {
		UserVacationDefinitionEntity entity = getById(id);
		if (entity == null) {
			return false;
		}
		activeObjects.delete(entity);
		return true;
	}

	@Override
    public UserVacationDefinitionEntity update(UserVacationDefinitionModel userVacationDefinitionModel) {
		// An unknown id returns null without writing anything; the vacation kind link is never
		// changed here.
		UserVacationDefinitionEntity entity = getById(userVacationDefinitionModel.getId());
		if (entity != null) {
			entity.setUserId(userVacationDefinitionModel.getUserId());
			entity.setDayLimit(userVacationDefinitionModel.getDayLimit().doubleValue());
			entity.setStartDate(DateConverter.toDate(userVacationDefinitionModel.getStartDate()));
			entity.setValidThrough(DateConverter.toDate(userVacationDefinitionModel.getEndDate()));
			entity.save();
		}
        return entity;
	}

	@Override
	public UserVacationDefinitionEntity[] getByVacationKind(int vacationKindId) {
		// Aliases DEF and KIND let the join and where clause name both tables. Only definitions
		// linked to an existing kind row with this id are returned.
		return activeObjects.find(UserVacationDefinitionEntity.class, Query.select()
				.alias(UserVacationDefinitionEntity.class, "DEF").alias(VacationKindEntity.class, "KIND")
						.join(VacationKindEntity.class, "KIND.ID = DEF." + UserVacationDefinitionEntity.VACATION_KIND_ID_COLUMN)
						.where("KIND.ID = ?", vacationKindId));
	}
}
