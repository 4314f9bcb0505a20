/*
 * Active Objects entity for the User_Vac_Inst_V4 table. It extends the V3 instance by storing day
 * counts as Double. It adds minute counters for carried-over, used and available time, and a
 * stored available-day count. The required fields are the period start, carry-over minutes,
 * available days, used days and used minutes. Vacation documents link back through
 * getUserVacationInstance.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("User_Vac_Inst_V4")
public interface UserVacationInstanceEntityV4 extends Entity {

    String PERIOD_START_DATE_COLUMN = "PERIOD_START_DATE";
    String PERIOD_END_DATE_COLUMN = "PERIOD_END_DATE";
    String ENTITLED_DAYS_COLUMN = "ENTITLED_DAYS";
    String CARRY_OVER_DAYS_COLUMN = "CARRY_OVER_DAYS";
    /**
     * Each day count has a matching minutes column for carried-over, used and available time.
     */
    String CARRY_OVER_MINUTES_COLUMN = "CARRY_OVER_MINUTES";
    String USED_DAYS_COLUMN = "USED_DAYS";
    String AVAILABLE_DAYS_COLUMN = "AVAILABLE_DAYS";
    String USED_MINUTES_COLUMN = "USED_MINUTES";
    String AVAILABLE_MINUTES_COLUMN = "AVAILABLE_MINUTES";
    String USER_VACATION_DEFINITION_ID_COLUMN = "USER_VACATION_DEFINITION_ID";

    UserVacationDefinitionEntityV4 getUserVacationDefinition();

    void setUserVacationDefinition(UserVacationDefinitionEntityV4 userVacationDefinition);

    @NotNull
    Date getPeriodStartDate();

    void setPeriodStartDate(Date periodStartDate);

    Date getPeriodEndDate();

    void setPeriodEndDate(Date periodEndDate);

    Double getEntitledDays();

    void setEntitledDays(Double entitledDays);

    Double getCarryOverDays();

    void setCarryOverDays(Double carryOverDays);

    @NotNull
    @Default("0")
    Integer getCarryOverMinutes();

    void setCarryOverMinutes(Integer carryOverMinutes);

    /**
     * Available days are stored, not computed by this interface, and must be supplied when a row
     * is created because the column has no default.
     */
    @NotNull
    Double getAvailableDays();

    void setAvailableDays(Double availableDays);

    @NotNull
    Double getUsedDays();

    void setUsedDays(Double usedDays);

    /**
     * Used minutes are required and have no default, so creating a row without them fails.
     */
    @NotNull
    Integer getUsedMinutes();

    void setUsedMinutes(Integer usedMinutes);

    /**
     * Available minutes may be null, unlike the required available-day count.
     */
    Integer getAvailableMinutes();

    void setAvailableMinutes(Integer availableMinutes);

    /**
     * The reverse attribute names the getter on VacationDocumentEntityV4 that holds the foreign
     * key.
     */
    @OneToMany(reverse = "getUserVacationInstance")
    VacationDocumentEntityV4[] getVacationDocumentEntities();
}
