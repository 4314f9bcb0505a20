/*
 * Active Objects entity for the Vac_Document_V4 table. It keeps the V3 document fields, with the
 * day count stored as a Double. It adds a calculated minutes count and a PeriodType enum. Each row
 * carries a required issue id and links to the UserVacationInstanceEntityV4 it belongs to.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Preload
@Table("Vac_Document_V4")
public interface VacationDocumentEntityV4 extends Entity {

    String ISSUE_ID_COLUMN = "ISSUE_ID";
    String REPORTER_ID_COLUMN = "REPORTER_ID";
    String SUPERVISOR_ID_COLUMN = "SUPERVISOR_ID";
    String PERIOD_TYPE_COLUMN = "PERIOD_TYPE";
    /**
     * The constant names say DATE_TIME, but the columns are START_DATE and END_DATE.
     */
    String START_DATE_TIME_COLUMN = "START_DATE";
    String END_DATE_TIME_COLUMN = "END_DATE";
    String CALCULATED_DAYS_COLUMN = "CALCULATED_DAYS";
    String CALCULATED_MINUTES_COLUMN = "CALCULATED_MINUTES";
    String USER_VACATION_INSTANCE_ID_COLUMN = "USER_VACATION_INSTANCE_ID";

    @NotNull
    Long getIssueId();

    void setIssueId(Long issueId);

    Long getReporterId();

    void setReporterId(Long reporterId);

    Long getSupervisorId();

    void setSupervisorId(Long supervisorId);

    Date getStartDate();

    void setStartDate(Date startDate);

    Date getEndDate();

    void setEndDate(Date endDate);

    /**
     * Days and minutes are separate nullable columns, and neither is derived from the other here.
     */
    Double getCalculatedDays();

    void setCalculatedDays(Double calculatedDays);

    Integer getCalculatedMinutes();

    void setCalculatedMinutes(Integer calculatedMinutes);

    PeriodType getPeriodType();

    void setPeriodType(PeriodType periodType);

    /**
     * This getter is named by the reverse attribute on UserVacationInstanceEntityV4, so renaming
     * it breaks that relation.
     */
    UserVacationInstanceEntityV4 getUserVacationInstance();

    void setUserVacationInstance(UserVacationInstanceEntityV4 userVacationInstance);
}
