/*
 * Declares the Active Objects entity for table Vac_Document_V6, holding one vacation document per
 * Jira issue: reporter, supervisor, start and end dates, period type, computed days and minutes,
 * and a link to a user vacation instance. @Preload has Active Objects fetch all columns when it
 * loads rows. The integrity tasks in this package read these rows through VacationDocumentDAO; one
 * rewrites the days and minutes, the other cancels them.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Preload
@Table("Vac_Document_V6")
public interface VacationDocumentEntity extends Entity {

    /**
     * Column name strings for queries against this table; there is no constant for the ID primary
     * key.
     */
    String ISSUE_ID_COLUMN = "ISSUE_ID";
    String REPORTER_ID_COLUMN = "REPORTER_ID";

    String SUPERVISOR_ID_COLUMN = "SUPERVISOR_ID";
    String PERIOD_TYPE_COLUMN = "PERIOD_TYPE";
    String START_DATE_TIME_COLUMN = "START_DATE";
    String END_DATE_TIME_COLUMN = "END_DATE";
    String CALCULATED_DAYS_COLUMN = "CALCULATED_DAYS";
    String CALCULATED_MINUTES_COLUMN = "CALCULATED_MINUTES";
    String USER_VACATION_INSTANCE_ID_COLUMN = "USER_VACATION_INSTANCE_ID";

    /**
     * Jira Issue ID
     */
    @Indexed
    @NotNull
    Long getIssueId();

    void setIssueId(final Long issueId);

    @Indexed
    Long getReporterId();

    void setReporterId(final Long reporterId);

    @Indexed
    Long getSupervisorId();

    void setSupervisorId(final Long supervisorId);

    @Indexed
    Date getStartDate();

    void setStartDate(final Date startDate);

    @Indexed
    Date getEndDate();

    void setEndDate(final Date endDate);

    /**
     * Stored as a Double, so fractional days such as 0.5 fit; the integrity task writes it from a
     * model value through doubleValue().
     */
    Double getCalculatedDays();

    void setCalculatedDays(final Double calculatedDays);

    /**
     * Minutes are kept apart from days, so a document can carry both a day count and a minute
     * count.
     */
    Integer getCalculatedMinutes();

    void setCalculatedMinutes(final Integer calculatedMinutes);

    PeriodType getPeriodType();

    void setPeriodType(PeriodType periodType);

    /**
     * This link is stored in the column named by USER_VACATION_INSTANCE_ID_COLUMN.
     */
    UserVacationInstanceEntity getUserVacationInstance();

    void setUserVacationInstance(UserVacationInstanceEntity userVacationInstanceEntity);

}
