/*
 * Active Objects entity interface mapped to the Period_Definition table; the library builds the
 * implementation at runtime from the getter and setter pairs, and @Preload loads every column when
 * a row is fetched. Each row links to one VacationKindEntityV3 and must carry a value, a type and
 * a start date.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;

/**
 * Entity class for the Period_Definition table
 */
@Preload
@Table("Period_Definition")
public interface PeriodDefinitionEntityV3 extends Entity {

    /**
     * Column name constants; TYPE_COLUMN is also the argument that binds the mismatched setter
     * below.
     */
    String TYPE_COLUMN = "TYPE";
    String VALUE_COLUMN = "VALUE";
    String START_DATE_COLUMN = "START_DATE";

    VacationKindEntityV3 getVacationKind();

    void setVacationKind(VacationKindEntityV3 vacationKind);

    @NotNull
    Integer getValue();
    void setValue(Integer value);

    @NotNull
    PeriodDefinitionValueType getType();
    @Mutator(TYPE_COLUMN)
    void setPeriodValueType(PeriodDefinitionValueType periodValueType);

    @NotNull
    Date getStartDate();
    void setStartDate(Date startDate);
}
