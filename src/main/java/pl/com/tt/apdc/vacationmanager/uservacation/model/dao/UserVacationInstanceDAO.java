/*
 * Persistence contract for vacation allowance periods. It covers creation and update from a model,
 * lookups by id, date, user, vacation kind, definition and date range, and deletion. It also
 * offers a kind-wide change of available time driven by an AvailableTimeUpdateStrategy, and
 * queries for periods that still have minutes or a half day available.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance.AvailableTimeUpdateStrategy;

public interface UserVacationInstanceDAO {

	UserVacationInstanceEntity create(UserVacationInstanceModel userVacationInstanceModel);

	UserVacationInstanceEntity[] getAll();

	UserVacationInstanceEntity getById(int id);

	UserVacationInstanceEntity[] getByDate(Date date);

	UserVacationInstanceEntity[] getByDateAndUserId(Date date, long userId);

	UserVacationInstanceEntity[] get(long userId);

	UserVacationInstanceEntity[] get(long userId, LocalDate fromDate, LocalDate toDate);

	UserVacationInstanceEntity[] get(long userId, Integer vacationKindId, LocalDate fromDate, LocalDate toDate);

	UserVacationInstanceEntity[] get(Integer vacationKindId, LocalDate fromDate, LocalDate toDate);

	/**
	 * Takes the date first and the definition id second, in the reverse order of its name.
	 */
	UserVacationInstanceEntity[] getByDefinitionAndDate(LocalDate date, Integer userVacationDefinitionId);

	/**
	 * Both overloads return a definition's periods sorted by period start, one keyed by id and one
	 * by model.
	 */
	UserVacationInstanceEntity[] getByDefinitionOrderedByPeriodStartDate(Integer userVacationDefinitionId);

	UserVacationInstanceEntity[] getByDefinitionOrderedByPeriodStartDate(UserVacationDefinitionModel vacationDefinitionModel);

	UserVacationInstanceEntity update(UserVacationInstanceModel userVacationInstanceModel);

    /**
     * Hands the periods of the given vacation kind to the strategy, which decides how their
     * available time changes.
     */
    void updateAvailableTimeForVacationKind(int vacationKindId, AvailableTimeUpdateStrategy updateStrategy);

    void deleteAll();

	boolean delete(int id);

    List<UserVacationInstanceEntity> getInstancesByVacationKindWithNonZeroAvailableMinutes(int vacationKindId);

    List<UserVacationInstanceEntity> getInstancesByVacationKindWithAvailableHalfDay(int vacationKindId);
}
