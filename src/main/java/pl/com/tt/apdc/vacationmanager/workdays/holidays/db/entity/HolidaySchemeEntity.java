package pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;

/**
 * A named set of holidays. Holiday rows and vacation users point to their scheme through
 * HOLIDAY_SCHEME_ID.
 */
@Preload
@Table(HolidaySchemeEntity.TABLE_NAME)
public interface HolidaySchemeEntity extends Entity {

    /**
     * These names must match the columns ActiveObjects derives from the getters, because the DAO
     * passes them to DBParam on create.
     */
    String TABLE_NAME = "Holiday_Scheme";
    String ID_COLUMN = "ID";
    String NAME_COLUMN = "NAME";

    String getName();

    void setName(String name);

    /**
     * Holidays whose getHolidayScheme points to this scheme.
     */
    @OneToMany(reverse = "getHolidayScheme")
    HolidayDataEntity[] getHolidayDataEntities();

    /**
     * Users whose getHolidayScheme points to this scheme.
     */
    @OneToMany(reverse = "getHolidayScheme")
    VacmanUserEntity[] getVacmanUserEntities();
}
