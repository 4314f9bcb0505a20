/*
 * Carries the settings a client may change on an existing vacation type, marshalled by JAXB under
 * the VacationTypeUpdate root element. Lombok supplies the accessors. getUpdateParams packs the
 * half-day conversion fields into an UpdateParams object and fills defaults for the ones left
 * unset.
 */
package pl.com.tt.apdc.vacationmanager.meta.bean;

import static pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeUpdateBean.*;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.ObjectUtils;

import lombok.Data;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance.UpdateParams;

/**
 * As with the other beans, each propOrder constant must equal the name of its field, because
 * access is by field.
 */
@Data
@XmlRootElement(name = BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		FIELD_VACATION_DOCUMENT_PERIOD_TYPE,
		FIELD_DEFAULT_DAY_LIMIT,
		FIELD_CHANGE_HALF_DAYS_TO_FULL_DAYS,
		FIELD_MINUTES_COUNT_TO_CHANGE_TO_FULL_DAYS,
		FIELD_MINUTES_COUNT_TO_CHANGE_TO_HALF_DAYS,
		FIELD_MINUTES_COUNT_TO_GET_FROM_HALF_DAYS,
		FIELD_USE_WORKLOG
})
public class VacationTypeUpdateBean {

	public static final String BEAN_NAME = "VacationTypeUpdate";

	public static final String FIELD_VACATION_DOCUMENT_PERIOD_TYPE = "vacationDocumentPeriodType";

	public static final String FIELD_DEFAULT_DAY_LIMIT = "defaultDayLimit";

	public static final String FIELD_CHANGE_HALF_DAYS_TO_FULL_DAYS = "changeHalfDaysToFullDays";

	public static final String FIELD_MINUTES_COUNT_TO_CHANGE_TO_FULL_DAYS = "minutesCountToChangeToFullDays";

	public static final String FIELD_MINUTES_COUNT_TO_CHANGE_TO_HALF_DAYS = "minutesCountToChangeToHalfDays";

	public static final String FIELD_MINUTES_COUNT_TO_GET_FROM_HALF_DAYS = "minutesCountToGetFromHalfDays";

	public static final String FIELD_USE_WORKLOG = "useWorklog";

	private VacationDocumentPeriodType vacationDocumentPeriodType;

	private Double defaultDayLimit;

	private Boolean changeHalfDaysToFullDays;

	private Integer minutesCountToChangeToFullDays;

	private Integer minutesCountToChangeToHalfDays;

	private Integer minutesCountToGetFromHalfDays;

	private Boolean useWorklog;

	// Replaces each null with a default: false for the conversion flag and 0 for each minute
	// count. For example, a body that sets only minutesCountToChangeToFullDays=240 yields (false,
	// 240, 0, 0). changeHalfDaysToFullDays feeds the builder's changeAvailableHalfDaysToFullDays.
	// The document period type, day limit and worklog flag are not included and must be read
	// through their own getters.
	public UpdateParams getUpdateParams() {
		return UpdateParams.builder()
				.changeAvailableHalfDaysToFullDays(ObjectUtils.defaultIfNull(changeHalfDaysToFullDays, false))
				.minutesCountToChangeToFullDays(ObjectUtils.defaultIfNull(minutesCountToChangeToFullDays, 0))
				.minutesCountToChangeToHalfDays(ObjectUtils.defaultIfNull(minutesCountToChangeToHalfDays, 0))
				.minutesCountToGetFromHalfDays(ObjectUtils.defaultIfNull(minutesCountToGetFromHalfDays, 0))
				.build();
	}

}
