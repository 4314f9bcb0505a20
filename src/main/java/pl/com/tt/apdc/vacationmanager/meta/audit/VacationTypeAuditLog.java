/*
 * Records creation, update and deletion of vacation types in Jira's audit log. Each method asks
 * VacationTypeBeanDiff for a list of ChangedValue entries describing the model. It then builds a
 * RecordRequest in the APPLICATIONS category, using a message key and the configured plugin name.
 * The vacation type's name is attached as a SCHEME object, and the request is handed to
 * AuditingManager.store. The class keeps no state beyond its three injected collaborators.
 */
package pl.com.tt.apdc.vacationmanager.meta.audit;

import com.atlassian.jira.auditing.AssociatedItem.Type;
import com.atlassian.jira.auditing.AuditingCategory;
import com.atlassian.jira.auditing.AuditingManager;
import com.atlassian.jira.auditing.ChangedValue;
import com.atlassian.jira.auditing.RecordRequest;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.meta.audit.diff.VacationTypeBeanDiff;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;

@Named
public class VacationTypeAuditLog {
    /**
     * Read from the vacationmanager.property.name setting and passed as the third RecordRequest
     * argument on every record.
     */
    private final String pluginName;
    private final AuditingManager auditingManager;
    private final VacationTypeBeanDiff vacationTypeBeanDiff;

    @Inject
    public VacationTypeAuditLog(@Value("${vacationmanager.property.name}") String pluginName,
                                @ComponentImport AuditingManager auditingManager,
                                VacationTypeBeanDiff vacationTypeBeanDiff) {
        this.auditingManager = auditingManager;
        this.pluginName = pluginName;
        this.vacationTypeBeanDiff = vacationTypeBeanDiff;
    }

    /**
     * Lists every non-ignored field of the new model as a new value, so a created type's full
     * initial settings appear in the record.
     */
    public void logVacationTypeCreated(VacationTypeModel vacationTypeModel){
        List<ChangedValue> newValues = vacationTypeBeanDiff.getNewValues(vacationTypeModel);
        RecordRequest request = new RecordRequest(AuditingCategory.APPLICATIONS, "vacationmanager.auditing.vacation.type.added", pluginName)
                .forObject(Type.SCHEME,  vacationTypeModel.getName())
                .withChangedValues(newValues);
        auditingManager.store(request);
    }

    /**
     * Records only fields that differ between the two models. The record is filed under the new
     * name, so a rename shows the name after the change.
     */
    public void logVacationTypeUpdated(VacationTypeModel oldVacationTypeModel, VacationTypeModel newVacationTypeModel){
        List<ChangedValue> changedValues = vacationTypeBeanDiff.getChangedValues(oldVacationTypeModel, newVacationTypeModel);
        RecordRequest request = new RecordRequest(AuditingCategory.APPLICATIONS,
                "vacationmanager.auditing.vacation.type.updated", pluginName)
                .withChangedValues(changedValues);
        request.forObject(Type.SCHEME, newVacationTypeModel.getName());
        auditingManager.store(request);
    }

    /**
     * Needs only the model as it was before removal; its field values are logged as deleted values
     * under its last name.
     */
    public void logVacationTypeDeleted(VacationTypeModel vacationTypeModel){
        RecordRequest request = new RecordRequest(AuditingCategory.APPLICATIONS,
                "vacationmanager.auditing.vacation.type.deleted", pluginName)
                .withChangedValues(vacationTypeBeanDiff.getDeletedValues(vacationTypeModel));
        request.forObject(Type.SCHEME, vacationTypeModel.getName());
        auditingManager.store(request);
    }
}
