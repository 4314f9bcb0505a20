/*
 * Maps a user's vacation definition onto the User_Vacation_Def_V5 table through ActiveObjects: the
 * owning user id, start date, valid-through date, day limit and vacation kind, with the linked
 * instance rows reachable from the definition.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v6.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity.UserVacationInstanceEntityV4;

/**
 * Preload makes ActiveObjects fetch all columns when the entity is loaded rather than lazily.
 */
@Preload
@Table("User_Vacation_Def_V5")
public interface UserVacationDefinitionEntityV5 extends Entity
{
    String ID_COLUMN = "ID";
    String USER_ID_COLUMN = "USER_ID";
    String START_DATE_COLUMN = "START_DATE";
    String VALID_THROUGH_COLUMN = "VALID_THROUGH";
    String DAY_LIMIT_COLUMN = "DAY_LIMIT";
    String VACATION_KIND_ID_COLUMN = "VACATION_KIND_ID";

    /**
     * The only column marked NotNull, so the dates, day limit and kind may be null at database
     * level.
     */
    @NotNull
    Long getUserId();

    void setUserId(Long userId);

    Date getStartDate();

    void setStartDate(Date startDate);

    Date getValidThrough();

    void setValidThrough(Date validThrough);

    Double getDayLimit();

    void setDayLimit(Double dayLimit);

    VacationKindEntity getVacationKind();

    void setVacationKind(VacationKindEntity vacationKind);

    /**
     * Lists the UserVacationInstanceEntityV4 rows whose getUserVacationDefinition points at this
     * definition.
     */
    @OneToMany(reverse = "getUserVacationDefinition")
    UserVacationInstanceEntityV4[] getUserVacationInstanceEntities();
}
