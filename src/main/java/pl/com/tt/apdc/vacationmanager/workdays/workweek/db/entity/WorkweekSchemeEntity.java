/*
 * Maps the workweek scheme table for ActiveObjects. Each getter/setter pair is one column: a name,
 * one int of work minutes for each weekday, and the scheme type stored as the enum. The column
 * constants are the names the DAO passes in DBParam when it creates a row. @Preload fetches all
 * these columns when an entity is loaded. The one-to-many getter returns the VacmanUserEntity rows
 * that point back at this scheme.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType;

@Table("Workweek_Scheme_V4")
@Preload
public interface WorkweekSchemeEntity extends Entity {

    /**
     * These strings must equal the column names ActiveObjects derives from the getters, because
     * create refers to columns only by these names.
     */
    String ID_COLUMN = "ID";
    String NAME_COLUMN = "NAME";
    String MONDAY_WORK_MINUTES_COLUMN = "MONDAY_WORK_MINUTES";
    String TUESDAY_WORK_MINUTES_COLUMN = "TUESDAY_WORK_MINUTES";
    String WEDNESDAY_WORK_MINUTES_COLUMN = "WEDNESDAY_WORK_MINUTES";
    String THURSDAY_WORK_MINUTES_COLUMN = "THURSDAY_WORK_MINUTES";
    String FRIDAY_WORK_MINUTES_COLUMN = "FRIDAY_WORK_MINUTES";
    String SATURDAY_WORK_MINUTES_COLUMN = "SATURDAY_WORK_MINUTES";
    String SUNDAY_WORK_MINUTES_COLUMN = "SUNDAY_WORK_MINUTES";
    String TYPE_COLUMN = "TYPE";

    String getName();
    void setName(String name);

    int getMondayWorkMinutes();
    void setMondayWorkMinutes(int mondayWorkMinutes);

    int getTuesdayWorkMinutes();
    void setTuesdayWorkMinutes(int minutes);

    int getWednesdayWorkMinutes();
    void setWednesdayWorkMinutes(int minutes);

    int getThursdayWorkMinutes();
    void setThursdayWorkMinutes(int minutes);

    int getFridayWorkMinutes();
    void setFridayWorkMinutes(int minutes);

    int getSaturdayWorkMinutes();
    void setSaturdayWorkMinutes(int minutes);

    int getSundayWorkMinutes();
    void setSundayWorkMinutes(int minutes);

    WorkweekSchemeType getType();
    void setType(WorkweekSchemeType type);

    /**
     * reverse names the getter on VacmanUserEntity that holds the link; the array is built from
     * those rows, not stored here.
     */
    @OneToMany(reverse = "getWorkweekScheme")
    VacmanUserEntity[] getVacmanUserEntities();
}
