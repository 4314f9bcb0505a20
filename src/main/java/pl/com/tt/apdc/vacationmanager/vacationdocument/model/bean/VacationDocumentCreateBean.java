/*
 * Mutable holder for the input of a new vacation document, with people, description, vacation kind
 * id and period fields. Lombok's @Data generates the getters that satisfy
 * VacationDocumentPeriodBean, plus setters, equals, hashCode and toString.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import lombok.Data;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Data
public class VacationDocumentCreateBean implements VacationDocumentPeriodBean {

	/**
	 * Each constant's value equals the name of one property below.
	 */
	public static final String REPORTER_NAME_FIELD = "reporterName";
	public static final String SUPERVISOR_NAME_FIELD = "supervisorName";
	public static final String VACATION_KIND_ID_FIELD = "vacationKindId";
	public static final String PERIOD_TYPE_FIELD = "periodType";

	private String reporterName;
	private String supervisorName;
	private String substituteName;
	private String description;

	private Integer vacationKindId;
	private PeriodType periodType;
	private String startDateTime;
	private String startDate;
	private String endDate;
	private HalfDayType halfDayType;
	private Integer endTimeMinutes;
}
