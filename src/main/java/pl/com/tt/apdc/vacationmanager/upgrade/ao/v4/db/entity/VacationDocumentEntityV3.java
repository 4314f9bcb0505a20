/*
 * Active Objects entity for the Vacation_Document table. Each row holds a required issue id,
 * optional reporter and supervisor ids, start and end dates, and a whole-number day count. It
 * links to the UserVacationInstanceEntityV3 it belongs to.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("Vacation_Document")
public interface VacationDocumentEntityV3 extends Entity {
    String ISSUE_ID_COLUMN = "ISSUE_ID";
    String REPORTER_ID_COLUMN = "REPORTER_ID";
    String SUPERVISOR_ID_COLUMN = "SUPERVISOR_ID";
    /**
     * The constant names say DATE_TIME, but the columns are START_DATE and END_DATE.
     */
    String START_DATE_TIME_COLUMN = "START_DATE";
    String END_DATE_TIME_COLUMN = "END_DATE";
    String CALCULATED_DAYS_COLUMN = "CALCULATED_DAYS";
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
     * Calculated days are whole numbers here; the V4 document uses Double and adds a minutes
     * count.
     */
    Integer getCalculatedDays();

    void setCalculatedDays(Integer calculatedDays);

    /**
     * This getter is named by the reverse attribute on UserVacationInstanceEntityV3, so renaming
     * it breaks that relation.
     */
    UserVacationInstanceEntityV3 getUserVacationInstance();

    void setUserVacationInstance(UserVacationInstanceEntityV3 userVacationInstance);
}
