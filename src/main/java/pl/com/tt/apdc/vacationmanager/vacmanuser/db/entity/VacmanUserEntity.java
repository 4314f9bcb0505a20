package pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;

/**
 * A Jira user's vacation settings: the holiday and workweek schemes the user's leave is counted
 * with. The schemes find their users through getHolidayScheme and getWorkweekScheme
 * (@OneToMany reverse), so renaming those getters breaks that mapping.
 */
@Preload
@Table(VacmanUserEntity.TABLE_NAME)
public interface VacmanUserEntity extends Entity {

    /**
     * These names must match the columns ActiveObjects derives from the getters, because the DAO
     * uses them in DBParam and in raw WHERE clauses.
     */
    String TABLE_NAME = "Vacman_User";
    String ID_COLUMN = "ID";
    String USER_ID_COLUMN = "USER_ID";
    String HOLIDAY_SCHEME_ID_COLUMN = "HOLIDAY_SCHEME_ID";
    String WORKWEEK_SCHEME_ID_COLUMN = "WORKWEEK_SCHEME_ID";

    /**
     * The Jira user's id (ApplicationUser.getId()).
     */
    @NotNull
    @Indexed
    Long getUserId();

    void setUserId(Long userId);

    HolidaySchemeEntity getHolidayScheme();

    void setHolidayScheme(HolidaySchemeEntity holidayScheme);

    WorkweekSchemeEntity getWorkweekScheme();

    void setWorkweekScheme(WorkweekSchemeEntity workweekScheme);
}
