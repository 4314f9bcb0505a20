/*
 * Active Objects schema for a vacation kind: its name, linked issue type, kind type, limit and
 * carry-over flags, document period type and worklog flag. The column-name constants are the
 * DBParam keys VacationTypeDAO uses when inserting a row. The period definition and user vacation
 * definitions are not columns of this table; they are found through the rows that point back at
 * this kind.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;

@Preload
@Table("Vacation_Kind_V4")
public interface VacationKindEntity extends Entity {

    String ID_COLUMN = "ID";
    String NAME_COLUMN = "NAME";
    String ISSUE_TYPE_ID_COLUMN = "ISSUE_TYPE_ID";
    String VACATION_KIND_TYPE_COLUMN = "VACATION_KIND_TYPE";
    String VALID_THROUGH_COLUMN = "VALID_THROUGH";
    String HAS_DAY_LIMIT_COLUMN = "HAS_DAY_LIMIT";
    String DEFAULT_DAY_LIMIT_COLUMN = "DEFAULT_DAY_LIMIT";
    String CARRY_OVER_COLUMN = "CARRY_OVER";
    String VACATION_DOCUMENT_PERIOD_TYPE_COLUMN = "VACATION_DOCUMENT_PERIOD_TYPE";
    String USE_WORKLOG_COLUMN = "USE_WORKLOG";

    @NotNull
    String getName();

    void setName(String name);

    String getIssueTypeId();

    void setIssueTypeId(String issueTypeId);

    VacationKindType getVacationKindType();

    void setVacationKindType(VacationKindType vacationKindType);

    Boolean getValidThrough();

    void setValidThrough(Boolean validThrough);

    Boolean getHasDayLimit();

    void setHasDayLimit(Boolean hasDayLimit);

    Double getDefaultDayLimit();

    void setDefaultDayLimit(Double defaultDayLimit);

    Boolean getCarryOver();

    void setCarryOver(Boolean carryOver);

    VacationDocumentPeriodType getVacationDocumentPeriodType();

    void setVacationDocumentPeriodType(VacationDocumentPeriodType 
            vacationDocumentPeriodType);

    /**
     * There is no setter here; the link is made by setting the vacation kind on the
     * PeriodDefinitionEntity, as VacationTypeDAO.create does.
     */
    @OneToOne
    PeriodDefinitionEntity getPeriodDefinition();

    @OneToMany(reverse = "getVacationKind")
    UserVacationDefinitionEntity[] getUserVacationDefinitionEntities();

    /**
     * Required, with a column default of false for inserts that give no value.
     */
    @NotNull
    @Default("false")
    Boolean getUseWorklog();

    void setUseWorklog(Boolean useWorklog);

}
