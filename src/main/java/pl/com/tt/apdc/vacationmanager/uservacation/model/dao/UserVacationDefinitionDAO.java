/*
 * Persistence contract for user vacation definitions: creation and update from a model, lookups by
 * id, user and vacation kind, and deletion by id or all at once.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;

public interface UserVacationDefinitionDAO {

	UserVacationDefinitionEntity create(UserVacationDefinitionModel userVacationDefinitionModel);

	UserVacationDefinitionEntity update(UserVacationDefinitionModel userVacationDefinitionModel);

	/**
	 * Yields one definition even though a user may hold several; getAllByUserId returns the full
	 * set.
	 */
	UserVacationDefinitionEntity getByUserId(long userId);

	UserVacationDefinitionEntity[] getAllByUserId(long userId);

	UserVacationDefinitionEntity[] getByUserIdAndVacationKind(long userId, int vacationKindId);

	boolean hasAnyByUserIdAndVacationKind(long userId, int vacationKindId);

	UserVacationDefinitionEntity[] getByVacationKind(int vacationKindId);

	UserVacationDefinitionEntity getById(int id);

	UserVacationDefinitionEntity[] getAll();

	void deleteAll();

	boolean delete(int id);
}
