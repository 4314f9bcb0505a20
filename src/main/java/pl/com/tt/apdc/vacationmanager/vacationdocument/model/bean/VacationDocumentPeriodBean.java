/*
 * Read-only view of the period fields shared by the create and update beans, so period handling
 * can take either one.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

public interface VacationDocumentPeriodBean {

	/**
	 * Each value equals the property name read by one getter below; each implementing bean
	 * declares its own period type constant.
	 */
	String START_DATE_FIELD = "startDate";
	String START_DATE_TIME_FIELD = "startDateTime";
	String END_DATE_FIELD = "endDate";
	String HALF_DAY_TYPE_FIELD = "halfDayType";
	String END_TIME_MINUTES_FIELD = "endTimeMinutes";

	PeriodType getPeriodType();

	String getStartDateTime();

	String getStartDate();

	String getEndDate();

	HalfDayType getHalfDayType();

	Integer getEndTimeMinutes();
}
