/*
 * Reads and writes vacation kinds and their optional period definitions through Active Objects,
 * turning a VacationTypeModel into entity rows. create inserts the kind and then, when the model
 * carries a period, a linked period definition; delete and deleteAll remove period definitions
 * before the kinds they point to. getByIssueTypeId narrows its lookup to a single match or null.
 * update rewrites only the kind's own columns from the model and fails when no row has the model's
 * id.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Named
public class VacationTypeDAO {

    private final ActiveObjects activeObjects;

    @Inject
    public VacationTypeDAO(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * The row is inserted in one call with every column given as a DBParam, so the required name
     * must already be set on the model. Some flags map under other names: hasEndDate goes to
     * VALID_THROUGH and hasCarryOver to CARRY_OVER.
     */
    public VacationKindEntity create(VacationTypeModel vacationKind) {
        VacationKindEntity vacationKindEntity = activeObjects.create(VacationKindEntity.class,
                new DBParam(VacationKindEntity.NAME_COLUMN, vacationKind.getName()),
                new DBParam(VacationKindEntity.ISSUE_TYPE_ID_COLUMN, vacationKind.getIssueTypeId()),
                new DBParam(VacationKindEntity.VACATION_KIND_TYPE_COLUMN, vacationKind.getKindType()),
                new DBParam(VacationKindEntity.VALID_THROUGH_COLUMN, vacationKind.isHasEndDate()),
                new DBParam(VacationKindEntity.HAS_DAY_LIMIT_COLUMN, vacationKind.isHasDayLimit()),
                new DBParam(VacationKindEntity.DEFAULT_DAY_LIMIT_COLUMN, vacationKind.getDefaultDayLimit()),
                new DBParam(VacationKindEntity.CARRY_OVER_COLUMN, vacationKind.isHasCarryOver()),
                new DBParam(VacationKindEntity.USE_WORKLOG_COLUMN, vacationKind.isUseWorklog()),
                new DBParam(VacationKindEntity.VACATION_DOCUMENT_PERIOD_TYPE_COLUMN, 
                        vacationKind.getVacationDocumentPeriodType()));

        if (vacationKind.getPeriodDefinition() != null) {
            // Type, value and start date are required columns, so they go into the insert itself
            // rather than through setters afterwards; the start date is converted to the
            // java.util.Date the entity stores.
            PeriodDefinitionEntity periodDefinitionEntity = activeObjects.create(PeriodDefinitionEntity.class,
                    new DBParam(PeriodDefinitionEntity.TYPE_COLUMN, vacationKind.getPeriodDefinition().getType()),
                    new DBParam(PeriodDefinitionEntity.VALUE_COLUMN, vacationKind.getPeriodDefinition().getValue()),
                    new DBParam(PeriodDefinitionEntity.START_DATE_COLUMN, DateConverter
                            .toDate(vacationKind.getPeriodDefinition().getStartDate())));
            // The link can only be set once the kind row exists, which is why the kind is created
            // first.
            periodDefinitionEntity.setVacationKind(vacationKindEntity);
            periodDefinitionEntity.save();
        }

        vacationKindEntity.save();
        return vacationKindEntity;
    }

    public VacationKindEntity getByIssueTypeId(String issueTypeId) {
        // The query has no ordering, so when several kinds share an issue type id the one returned
        // depends on the database's row order; no match gives null.
        VacationKindEntity[] entities = activeObjects.find(VacationKindEntity.class,
                Query.select().where(VacationKindEntity.ISSUE_TYPE_ID_COLUMN + " = ? ", new Object[] {
				        issueTypeId }));

        if (entities.length > 0) {
            return entities[0];
        } else {
            return null;
        }
    }

    public VacationKindEntity[] getAll() {
        return activeObjects.find(VacationKindEntity.class);
    }

    public VacationKindEntity[] getByVacationKindType(VacationKindType vacationKindType) {
        return activeObjects.find(VacationKindEntity.class, Query.select().where(
                VacationKindEntity.VACATION_KIND_TYPE_COLUMN + " = ?",
                vacationKindType));
    }

    public VacationKindEntity getById(int id) {
        return activeObjects.get(VacationKindEntity.class, id);
    }

    public void delete(VacationKindEntity entity) {
        // The period definition row references the kind, so it is removed before the kind itself.
        if (entity.getPeriodDefinition() != null) {
            activeObjects.delete(new RawEntity[] { entity.getPeriodDefinition() });
        }
        activeObjects.delete(new RawEntity[] { entity });
    }

    public void deleteAll() {

        // Same order as delete: every period definition goes first, then every kind.
        PeriodDefinitionEntity[] periodDefinitionEntities = activeObjects.find(PeriodDefinitionEntity.class);
        activeObjects.delete(periodDefinitionEntities);

        VacationKindEntity[] vacationKindEntities = activeObjects.find(VacationKindEntity.class);
        activeObjects.delete(vacationKindEntities);
    }

    public void update(VacationTypeModel vacationKind) {
        // The row is looked up by the model's id; if none exists, IllegalArgumentException is
        // thrown and nothing is written.
        VacationKindEntity entity = activeObjects.get(VacationKindEntity.class, vacationKind.getId());
        if (entity == null) {
            throw new IllegalArgumentException("vacation kind with given ID {" + vacationKind.getId()
                    + "} does not exist");
        }

        entity.setName(vacationKind.getName());
        entity.setIssueTypeId(vacationKind.getIssueTypeId());
        entity.setVacationKindType(vacationKind.getKindType());
        entity.setValidThrough(vacationKind.isHasEndDate());
        entity.setHasDayLimit(vacationKind.isHasDayLimit());
        entity.setDefaultDayLimit(vacationKind.getDefaultDayLimit());
        entity.setCarryOver(vacationKind.isHasCarryOver());
        entity.setUseWorklog(vacationKind.isUseWorklog());
        // Only the kind's own columns are copied; the period definition stays as it was stored.
        entity.setVacationDocumentPeriodType(vacationKind.getVacationDocumentPeriodType());

        // The setters only change the in-memory entity; save writes them to the row.
        entity.save();
    }
}
