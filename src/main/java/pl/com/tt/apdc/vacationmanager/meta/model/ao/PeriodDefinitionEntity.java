/*
 * Active Objects mapping for one stored period definition: a required type, integer value and
 * start date, plus the vacation kind it belongs to. VacationTypeDAO creates these rows and links
 * each to its kind.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;

@Preload
@Table("Period_Definition_V4")
public interface PeriodDefinitionEntity extends Entity {

    String TYPE_COLUMN = "TYPE";
    String VALUE_COLUMN = "VALUE";
    String START_DATE_COLUMN = "START_DATE";
    String VACATION_KIND_ID_COLUMN = "VACATION_KIND_ID";

    VacationKindEntity getVacationKind();

    void setVacationKind(VacationKindEntity entity);

    @NotNull
    Integer getValue();

    void setValue(Integer periodValue);

    @NotNull
    PeriodDefinitionValueType getType();

    /**
     * The setter name does not match getType, so the mutator annotation binds it to the same TYPE
     * column.
     */
    @Mutator(TYPE_COLUMN)
    void setPeriodValueType(PeriodDefinitionValueType type);

    @NotNull
    Date getStartDate();

    void setStartDate(Date periodDefinitionStartDate);
}
