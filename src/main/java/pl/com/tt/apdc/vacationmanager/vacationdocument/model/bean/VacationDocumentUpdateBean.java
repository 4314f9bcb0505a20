/*
 * Mutable holder for changes to an existing vacation document, identified by id and issue key,
 * with people and period fields but no vacation kind or description.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Data
@AllArgsConstructor(access = AccessLevel.PROTECTED)
@NoArgsConstructor
public class VacationDocumentUpdateBean implements VacationDocumentPeriodBean {

	public static final String REPORTER_NAME_FIELD = "reporterName";
	public static final String SUPERVISOR_NAME_FIELD = "supervisorName";
	public static final String PERIOD_TYPE_FIELD = "periodType";

	private Integer id;
	private String issueKey;
	private String reporterName;
	private String supervisorName;
	private String substituteName;

	private PeriodType periodType;
	private String startDateTime;
	private String startDate;
	private String endDate;
	private HalfDayType halfDayType;
	private Integer endTimeMinutes;
}
