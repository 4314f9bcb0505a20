/*
 * Active Objects entity for the Vacation_Kind table. It holds a required name, an issue type id, a
 * kind-type enum, flags for valid-through, day limit and carry-over, and a default day limit.
 * Unlike the other snapshots in this package, its relations return the main model's
 * PeriodDefinitionEntity and UserVacationDefinitionEntity rather than V3 types.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;

/**
 * Entity class for the Vacation_Kind table
 */
@Preload
@Table("Vacation_Kind")
public interface VacationKindEntityV3 extends Entity {

    String ID_COLUMN = "ID";
    String NAME_COLUMN = "NAME";
    String ISSUE_TYPE_ID_COLUMN = "ISSUE_TYPE_ID";
    String VACATION_KIND_TYPE_COLUMN = "VACATION_KIND_TYPE";
    String VALID_THROUGH_COLUMN = "VALID_THROUGH";
    String HAS_DAY_LIMIT_COLUMN = "HAS_DAY_LIMIT";
    String DEFAULT_DAY_LIMIT_COLUMN = "DEFAULT_DAY_LIMIT";
    String CARRY_OVER_COLUMN = "CARRY_OVER";

    @NotNull
    String getName();

    void setName(String name);

    String getIssueTypeId();

    void setIssueTypeId(String issueTypeId);

    VacationKindType getVacationKindType();

    void setVacationKindType(VacationKindType vacationKindType);

    /**
     * Here valid-through is a Boolean flag, whereas the user definitions store a valid-through
     * Date.
     */
    Boolean getValidThrough();

    void setValidThrough(Boolean validThrough);

    /**
     * Boxed Boolean columns can be null as well as true or false.
     */
    Boolean getHasDayLimit();

    void setHasDayLimit(Boolean hasDayLimit);

    /**
     * The default limit is a nullable whole number of days.
     */
    Integer getDefaultDayLimit();

    void setDefaultDayLimit(Integer defaultDayLimit);

    Boolean getCarryOver();

    void setCarryOver(Boolean carryOver);

    @OneToOne
    PeriodDefinitionEntity getPeriodDefinition();

    /**
     * The reverse attribute names the getter on UserVacationDefinitionEntity that holds the kind
     * foreign key.
     */
    @OneToMany(reverse = "getVacationKind")
    UserVacationDefinitionEntity[] getUserVacationDefinitionEntities();
}
