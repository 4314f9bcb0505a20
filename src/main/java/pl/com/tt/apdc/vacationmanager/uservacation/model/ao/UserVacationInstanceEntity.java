/*
 * Active Objects entity for one period of a user's vacation allowance, owned by a definition. It
 * holds the period's start and end dates plus entitled, carried-over, used and available amounts
 * in days and minutes. Vacation documents point back to it through getUserVacationInstance, which
 * the one-to-many accessor reads in reverse. The column-name constants are for raw query strings.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity.VacationDocumentEntity;

/**
 * The composite index on period start and end supports date-range lookups over periods.
 */
@Preload
@Indexes(@Index(name = "periodStartAndEndIndex", methodNames = {"getPeriodStartDate","getPeriodEndDate"}))
@Table(UserVacationInstanceEntity.TABLE_NAME)
public interface UserVacationInstanceEntity extends Entity {

    String TABLE_NAME = "User_Vac_Inst_V6";

    String ID_COLUMN = "ID";
    String PERIOD_START_DATE_COLUMN = "PERIOD_START_DATE";
    String PERIOD_END_DATE_COLUMN = "PERIOD_END_DATE";
    String ENTITLED_DAYS_COLUMN = "ENTITLED_DAYS";
    String CARRY_OVER_DAYS_COLUMN = "CARRY_OVER_DAYS";
    String CARRY_OVER_MINUTES_COLUMN = "CARRY_OVER_MINUTES";
    String USED_DAYS_COLUMN = "USED_DAYS";
    String AVAILABLE_DAYS_COLUMN = "AVAILABLE_DAYS";
    String USED_MINUTES_COLUMN = "USED_MINUTES";
    String AVAILABLE_MINUTES_COLUMN = "AVAILABLE_MINUTES";
    String USER_VACATION_DEFINITION_ID_COLUMN = "USER_VACATION_DEFINITION_ID";

    // @formatter:off
    UserVacationDefinitionEntity getUserVacationDefinition();
    // @formatter:on

    void setUserVacationDefinition(UserVacationDefinitionEntity userVacationDefinition);

    @Indexed
    @NotNull
    Date getPeriodStartDate();

    void setPeriodStartDate(Date periodStartDate);

    @Indexed
    Date getPeriodEndDate();

    void setPeriodEndDate(Date periodEndDate);

    Double getEntitledDays();

    void setEntitledDays(Double entitledDays);

    Double getCarryOverDays();

    void setCarryOverDays(Double carryOverDays);

    // Required, with a database default of 0, so a row inserted without a carry-over value still
    // meets the constraint.
    @NotNull
    @Default("0")
    Integer getCarryOverMinutes();

    void setCarryOverMinutes(Integer carryOverMinutes);

    @NotNull
    Double getAvailableDays();

    void setAvailableDays(Double availableDays);

    @NotNull
    Double getUsedDays();

    void setUsedDays(Double usedDays);

    @NotNull
    Integer getUsedMinutes();

    void setUsedMinutes(Integer usedMinutes);

    // Available minutes, entitled days, carry-over days and period end have no NotNull constraint,
    // so readers must handle null here, unlike used and available days or used minutes.
    Integer getAvailableMinutes();

    void setAvailableMinutes(Integer availableMinutes);
    @OneToMany(reverse = "getUserVacationInstance")
    VacationDocumentEntity[] getVacationDocumentEntities();
}
