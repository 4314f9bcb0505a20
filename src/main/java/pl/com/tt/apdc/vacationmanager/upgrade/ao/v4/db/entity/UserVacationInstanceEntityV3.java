/*
 * Active Objects entity for the User_Vacation_Inst table. Each row is one period of a user
 * vacation definition, with a required start date, an optional end date, and entitled,
 * carried-over and used day counts. Only the used-day count is required. Vacation documents attach
 * to an instance through their getUserVacationInstance link, which this interface reads back as an
 * array.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

/**
 * Entity class for the User_Vacation_Inst table
 */
@Preload
@Table("User_Vacation_Inst")
public interface UserVacationInstanceEntityV3 extends Entity {
    String PERIOD_START_DATE_COLUMN = "PERIOD_START_DATE";
    String PERIOD_END_DATE_COLUMN = "PERIOD_END_DATE";
    String ENTITLED_DAYS_COLUMN = "ENTITLED_DAYS";
    String CARRY_OVER_DAYS_COLUMN = "CARRY_OVER_DAYS";
    String USED_DAYS_COLUMN = "USED_DAYS";
    String USER_VACATION_DEFINITION_ID_COLUMN = "USER_VACATION_DEFINITION_ID";

    /**
     * This getter is named by the reverse attribute on UserVacationDefinitionEntityV3, so renaming
     * it breaks that one-to-many lookup.
     */
    UserVacationDefinitionEntityV3 getUserVacationDefinition();

    void setUserVacationDefinition(UserVacationDefinitionEntityV3 userVacationDefinition);

    @NotNull
    Date getPeriodStartDate();
    void setPeriodStartDate(Date periodStartDate);

    Date getPeriodEndDate();
    void setPeriodEndDate(Date periodEndDate);

    /**
     * Entitled and carry-over days are nullable whole numbers, unlike the required used-day count.
     */
    Integer getEntitledDays();
    void setEntitledDays(Integer entitledDays);

    Integer getCarryOverDays();
    void setCarryOverDays(Integer carryOverDays);

    // number of days used
    @NotNull
    Integer getUsedDays();
    void setUsedDays(Integer usedDays);

    /**
     * The reverse attribute names the getter on VacationDocumentEntityV3 that holds the foreign
     * key; both names must change together.
     */
    @OneToMany(reverse = "getUserVacationInstance")
    VacationDocumentEntityV3[] getVacationDocumentEntities();
}
