/*
 * Writes Jira audit records for changes to users' vacation definitions and instances. Each public
 * method takes field changes from the matching bean diff component and puts the owning
 * definition's vacation type name, start date and, when present, end date in front of them. It
 * files the record under the APPLICATIONS category with this plugin's name as source and the
 * vacation type as the scheme object. It attaches the owning user when the user id resolves, then
 * stores the record through AuditingManager. Each instance passed in must carry a definition with
 * a vacation type model.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.audit;

import com.atlassian.jira.auditing.AssociatedItem;
import com.atlassian.jira.auditing.AuditingCategory;
import com.atlassian.jira.auditing.AuditingManager;
import com.atlassian.jira.auditing.ChangedValue;
import com.atlassian.jira.auditing.ChangedValueImpl;
import com.atlassian.jira.auditing.RecordRequest;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.uservacation.audit.diff.UserVacationDefinitionBeanDiff;
import pl.com.tt.apdc.vacationmanager.uservacation.audit.diff.UserVacationInstanceBeanDiff;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Named
public class UserVacationAuditLog
{
    /**
     * Field names of the leading changed values that addRequiredFieldsToChangedFields puts on
     * every record.
     */
    private static final String VACATION_TYPE_FIELD = "vacationType";
    private static final String START_DATE_FIELD = "startDate";
    private static final String END_DATE_FIELD = "endDate";

    /**
     * Null used as the "from" side of those leading values, so they show only the current value.
     */
    public static final String EMPTY_VALUE = null;

    /**
     * Read from the vacationmanager.property.name property and passed as the source of every
     * record.
     */
    private final String pluginName;

    private final AuditingManager auditingManager;

    private final UserManager userManager;

    private final UserVacationDefinitionBeanDiff userVacationDefinitionBeanDiff;

    private final UserVacationInstanceBeanDiff userVacationInstanceBeanDiff;

    @Inject
    public UserVacationAuditLog(
        @Value("${vacationmanager.property.name}") String pluginName,
        @ComponentImport AuditingManager auditingManager,
        @ComponentImport UserManager userManager,
        UserVacationDefinitionBeanDiff userVacationDefinitionBeanDiff,
        UserVacationInstanceBeanDiff userVacationInstanceBeanDiff)
    {
        this.pluginName = pluginName;
        this.auditingManager = auditingManager;
        this.userManager = userManager;
        this.userVacationDefinitionBeanDiff = userVacationDefinitionBeanDiff;
        this.userVacationInstanceBeanDiff = userVacationInstanceBeanDiff;
    }

    /**
     * Logs a newly created instance; the values the instance diff returns as new follow the
     * definition's type and dates.
     */
    public void logVacationInstanceCreated(UserVacationInstanceModel instance)
    {
        List<ChangedValue> newValues = userVacationInstanceBeanDiff.getNewValues(instance);
        RecordRequest request = new RecordRequest(
            AuditingCategory.APPLICATIONS,
            "vacationmanager.auditing.vacation.days.created",
            pluginName)
                .forObject(AssociatedItem.Type.SCHEME, instance.getUserVacationDefinitionModel().getVacationTypeModel().getName())
                .withChangedValues(addRequiredFieldsToChangedFields(newValues, instance));

        getUserFromVacationInstance(instance).ifPresent(user ->
            request.withAssociatedItem(AssociatedItem.Type.USER, user.getName(), user.getName()));

        auditingManager.store(request);
    }

    /**
     * Same layout as logVacationInstanceCreated, differing only in the summary key, which marks
     * days created for a following period.
     */
    public void logVacationInstanceCreatedForNextPeriod(UserVacationInstanceModel instance)
    {
        List<ChangedValue> newValues = userVacationInstanceBeanDiff.getNewValues(instance);
        RecordRequest request = new RecordRequest(
            AuditingCategory.APPLICATIONS,
            "vacationmanager.auditing.vacation.days.created.next.period",
            pluginName)
                .forObject(AssociatedItem.Type.SCHEME, instance.getUserVacationDefinitionModel().getVacationTypeModel().getName())
                .withChangedValues(addRequiredFieldsToChangedFields(newValues, instance));

        getUserFromVacationInstance(instance).ifPresent(user ->
            request.withAssociatedItem(AssociatedItem.Type.USER, user.getName(), user.getName()));

        auditingManager.store(request);
    }

    /**
     * Only fields that differ between the two instances are listed, while the scheme name, leading
     * dates and user all come from oldInstance's definition.
     */
    public void logVacationInstanceUpdated(UserVacationInstanceModel oldInstance, UserVacationInstanceModel newInstance)
    {
        List<ChangedValue> changedValues = userVacationInstanceBeanDiff.getChangedValues(oldInstance, newInstance);
        RecordRequest request = new RecordRequest(
            AuditingCategory.APPLICATIONS,
            "vacationmanager.auditing.vacation.days.updated",
            pluginName)
                .forObject(AssociatedItem.Type.SCHEME, oldInstance.getUserVacationDefinitionModel().getVacationTypeModel().getName())
                .withChangedValues(addRequiredFieldsToChangedFields(changedValues, oldInstance));

        getUserFromVacationInstance(oldInstance).ifPresent(user ->
            request.withAssociatedItem(AssociatedItem.Type.USER, user.getName(), user.getName()));

        auditingManager.store(request);
    }

    /**
     * Deletion uses the definition diff, while the leading fields still carry the definition's
     * values in their new-value position.
     */
    public void logVacationDefinitionDeleted(UserVacationDefinitionModel definition)
    {
        List<ChangedValue> deletedValues = userVacationDefinitionBeanDiff.getDeletedValues(definition);
        RecordRequest request = new RecordRequest(
            AuditingCategory.APPLICATIONS,
            "vacationmanager.auditing.vacation.days.deleted",
            pluginName)
                .forObject(AssociatedItem.Type.SCHEME, definition.getVacationTypeModel().getName())
                .withChangedValues(addRequiredFieldsToChangedFields(deletedValues, definition));

        // When getUserById finds no user the record is still stored, without a user item; the user
        // name fills both the name and id of the item.
        getUserFromVacationDefinition(definition).ifPresent(user ->
            request.withAssociatedItem(AssociatedItem.Type.USER, user.getName(), user.getName()));

        auditingManager.store(request);
    }

    /**
     * Resolves the owner through the instance's definition, so instance and definition records
     * share one user lookup.
     */
    private Optional<ApplicationUser> getUserFromVacationInstance(UserVacationInstanceModel instance)
    {
        return getUserFromVacationDefinition(instance.getUserVacationDefinitionModel());
    }

    private Optional<ApplicationUser> getUserFromVacationDefinition(UserVacationDefinitionModel definition)
    {
        return userManager.getUserById(definition.getUserId());
    }

    /**
     * The instance overload delegates to the definition overload using the instance's definition.
     */
    private List<ChangedValue> addRequiredFieldsToChangedFields(List<ChangedValue> fields, UserVacationInstanceModel instance)
    {
        return addRequiredFieldsToChangedFields(fields, instance.getUserVacationDefinitionModel());
    }

    /**
     * Builds a fresh list, leaving the diff's list untouched. For a definition with a start date
     * and no end date the result is vacationType, startDate and then the diff entries; with an end
     * date, endDate comes third.
     */
    private List<ChangedValue> addRequiredFieldsToChangedFields(List<ChangedValue> fields, UserVacationDefinitionModel definition)
    {
        String vacationTypeName = definition.getVacationTypeModel().getName();

        List<ChangedValue> requiredValues = new ArrayList<>();
        requiredValues.add(new ChangedValueImpl(VACATION_TYPE_FIELD, EMPTY_VALUE, vacationTypeName));
        requiredValues.add(new ChangedValueImpl(START_DATE_FIELD, EMPTY_VALUE, DateConverter.toString(definition.getStartDate())));
        // The end date is optional, so it is left out rather than logged as empty.
        if (definition.getEndDate() != null)
        {
            requiredValues.add(new ChangedValueImpl(END_DATE_FIELD, EMPTY_VALUE, DateConverter.toString(definition.getEndDate())));
        }

        requiredValues.addAll(fields);

        return requiredValues;
    }

}
