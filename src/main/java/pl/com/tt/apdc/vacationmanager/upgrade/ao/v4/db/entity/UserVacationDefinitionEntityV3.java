/*
 * Active Objects entity for the User_Vacation_Def table. Each row ties a user key to a vacation
 * kind, a start date, a valid-through date and a whole-number day limit. It exposes the
 * UserVacationInstanceEntityV3 rows that point back to it. None of its columns is marked @NotNull,
 * so every field may be null.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;

@Preload
@Table("User_Vacation_Def")
public interface UserVacationDefinitionEntityV3 extends Entity {

    String ID_COLUMN = "ID";
    String USER_KEY_COLUMN = "USER_KEY";
    String START_DATE_COLUMN = "START_DATE";
    String VALID_THROUGH_COLUMN = "VALID_THROUGH";
    String DAY_LIMIT_COLUMN = "DAY_LIMIT";

    String getUserKey();

    void setUserKey(String userKey);

    Date getStartDate();

    void setStartDate(Date startDate);

    Date getValidThrough();

    void setValidThrough(Date validThrough);

    /**
     * The day limit is whole days here; the V4 definition snapshot stores it as Double.
     */
    Integer getDayLimit();

    void setDayLimit(Integer dayLimit);

    /**
     * This is typed as the main model's VacationKindEntity, not the VacationKindEntityV3 snapshot
     * in this package.
     */
    VacationKindEntity getVacationKind();

    void setVacationKind(VacationKindEntity vacationKind);

    /**
     * reverse names the getter on UserVacationInstanceEntityV3 that holds the foreign key; renaming
     * that getter breaks this lookup.
     */
    @OneToMany(reverse = "getUserVacationDefinition")
    UserVacationInstanceEntityV3[] getUserVacationInstanceEntities();
}
