/*
 * Active Objects entity for the User_Vacation_Def_V4 table. It has the same fields as the V3
 * definition, but the day limit is a Double. Its instance relation returns
 * UserVacationInstanceEntityV4 rows. It also names the VACATION_KIND_ID foreign key column as a
 * constant.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;

@Preload
@Table("User_Vacation_Def_V4")
public interface UserVacationDefinitionEntityV4 extends Entity {

    String ID_COLUMN = "ID";
    String USER_KEY_COLUMN = "USER_KEY";
    String START_DATE_COLUMN = "START_DATE";
    String VALID_THROUGH_COLUMN = "VALID_THROUGH";
    String DAY_LIMIT_COLUMN = "DAY_LIMIT";
    /**
     * This is the foreign key column behind getVacationKind.
     */
    String VACATION_KIND_ID_COLUMN = "VACATION_KIND_ID";

    String getUserKey();

    void setUserKey(String userKey);

    Date getStartDate();

    void setStartDate(Date startDate);

    Date getValidThrough();

    void setValidThrough(Date validThrough);

    /**
     * A Double allows fractional limits, such as 12.5 days, which the V3 Integer column could not
     * hold.
     */
    Double getDayLimit();

    void setDayLimit(Double dayLimit);

    VacationKindEntity getVacationKind();

    void setVacationKind(VacationKindEntity vacationKind);

    /**
     * The reverse attribute names the getter on UserVacationInstanceEntityV4 that holds the
     * definition foreign key.
     */
    @OneToMany(reverse = "getUserVacationDefinition")
    UserVacationInstanceEntityV4[] getUserVacationInstanceEntities();
}
