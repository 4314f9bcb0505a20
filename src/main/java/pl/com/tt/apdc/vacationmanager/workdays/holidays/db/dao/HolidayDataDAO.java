/*
 * Stores and reads holiday entries through Active Objects. Create and update copy a bean's date,
 * yearly flag, description and scheme link into the entity, and they turn the bean's scheme id
 * into a scheme entity through HolidaySchemeDAO. Queries filter on the HOLIDAY_SCHEME_ID and DATE
 * columns, with LocalDate values converted by DateConverter so they match the stored dates. When
 * getById returns null, update returns null and delete returns false.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;

@Named
public class HolidayDataDAO {

	//Fields
	private final ActiveObjects activeObjects;
	/**
	 * Turns scheme ids into the scheme entities stored in the HOLIDAY_SCHEME_ID column.
	 */
	private final HolidaySchemeDAO holidaySchemeDAO;

	@Inject
	public HolidayDataDAO(
			@ComponentImport final ActiveObjects activeObjects,
			final HolidaySchemeDAO holidaySchemeDAO) {
		this.activeObjects = activeObjects;
		this.holidaySchemeDAO = holidaySchemeDAO;
	}

	/**
	 * The row is inserted in one call with all four columns, the scheme id already resolved to its
	 * entity.
	 */
	public HolidayDataEntity create(HolidayDataBean bean) {
		return activeObjects.create(HolidayDataEntity.class,
				new DBParam("DATE", DateConverter.toDate(bean.getLocalDate())),
				new DBParam("YEARLY", bean.getYearly()),
				new DBParam("DESCRIPTION", bean.getDescription()),
				new DBParam("HOLIDAY_SCHEME_ID", holidaySchemeDAO.getById(bean.getHolidaySchemeId()))
		);
	}

	/**
	 * Every field is overwritten, including the scheme link, so a bean with another scheme id
	 * moves the holiday to that scheme. The Active Objects setters take effect only after save().
	 */
	public HolidayDataEntity update(HolidayDataBean bean) {
		HolidayDataEntity entity = getById(bean.getId());
		if (entity == null) {
			return null;
		}
		entity.setDate(DateConverter.toDate(bean.getLocalDate()));
		entity.setYearly(bean.getYearly());
		entity.setDescription(bean.getDescription());
		entity.setHolidayScheme(holidaySchemeDAO.getById(bean.getHolidaySchemeId()));
		entity.save();
		return entity;
	}

	public HolidayDataEntity[] getAll() {
		return activeObjects.find(HolidayDataEntity.class);
	}

	/**
	 * No order clause, so rows come back in whatever order the database returns them.
	 */
	public HolidayDataEntity[] getAllForHolidayScheme(Integer holidaySchemeId) {
		return activeObjects.find(HolidayDataEntity.class, Query
				.select()
				.where("HOLIDAY_SCHEME_ID = ?", holidaySchemeId)
		);
	}

	public HolidayDataEntity getById(Integer id) {
		return activeObjects.get(HolidayDataEntity.class, id);
	}

	/**
	 * Matches one exact day within one scheme; if several rows share that date, only the first one
	 * returned is used, and with no order clause which row that is is not fixed.
	 */
	public HolidayDataEntity getByDate(Integer holidaySchemeModelId, LocalDate date) {
		HolidayDataEntity[] entityList = activeObjects.find(HolidayDataEntity.class, Query
				.select()
				.where("HOLIDAY_SCHEME_ID = ? AND DATE = ? ", holidaySchemeModelId, DateConverter.toDate(date))
		);
		if (entityList.length > 0) {
			return entityList[0];
		}
		return null;
	}

	/**
	 * Both bounds are inclusive and results are sorted by date. For example, 1 May to 3 May
	 * returns holidays on the 1st, 2nd and 3rd.
	 */
	public HolidayDataEntity[] getByDate(Integer holidaySchemeId, LocalDate startDate, LocalDate endDate) {
		return activeObjects.find(HolidayDataEntity.class, Query
				.select()
				.where("HOLIDAY_SCHEME_ID = ? AND DATE >= ? AND DATE <= ?",
						holidaySchemeId,
						DateConverter.toDate(startDate),
						DateConverter.toDate(endDate))
				.order("DATE")
		);
	}

	public boolean delete(Integer id) {
		HolidayDataEntity entity = getById(id);
		if (entity == null) {
			return false;
		}
		activeObjects.delete(entity);
		return true;
	}

	public void deleteAll() {
		// Loads every holiday of every scheme and deletes them in one call; an empty table gives
		// an empty array.
		activeObjects.delete(activeObjects.find(HolidayDataEntity.class));
	}
}
