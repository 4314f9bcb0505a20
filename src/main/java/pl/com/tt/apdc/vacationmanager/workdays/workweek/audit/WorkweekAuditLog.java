package pl.com.tt.apdc.vacationmanager.workdays.workweek.audit;

import com.atlassian.jira.auditing.AssociatedItem;
import com.atlassian.jira.auditing.AuditingCategory;
import com.atlassian.jira.auditing.AuditingManager;
import com.atlassian.jira.auditing.RecordRequest;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;

/**
 * Writes audit records about changes of workweek schemes using provided instance of {@link AuditingManager}.
 */
@Named
public class WorkweekAuditLog {

    /**
     * Resolved from the vacationmanager.property.name placeholder and passed as the event source
     * of every audit record written below.
     */
    @Value("${vacationmanager.property.name}")
    private String pluginName;

    private final AuditingManager auditingManager;

    @Inject
    public WorkweekAuditLog(@ComponentImport final AuditingManager auditingManager) {
        this.auditingManager = auditingManager;
    }

    /**
     * Creates an audit record about creating new workweek scheme.
     *
     * @param workweekSchemeModel created instance of {@link WorkweekSchemeModel}
     * @see AuditingManager#store(RecordRequest)
     */
    public void logWorkweekSchemeCreated(final WorkweekSchemeModel workweekSchemeModel) {
        // The scheme is identified by its name only. The second argument is a message key used as
        // the record summary.
        auditingManager.store(new RecordRequest(AuditingCategory.PROJECTS, "vacationmanager.auditing.workweek.scheme.added", pluginName)
                .forObject(AssociatedItem.Type.SCHEME, workweekSchemeModel.getName()));
    }

    /**
     * Creates an audit record about updating existing workweek scheme.
     *
     * @param workweekSchemeModel updated instance of {@link WorkweekSchemeModel}
     * @see AuditingManager#store(RecordRequest)
     */
    public void logWorkweekSchemeUpdated(final WorkweekSchemeModel workweekSchemeModel) {
        // Same shape as the creation record. Only the summary key differs, so the scheme name
        // logged is the name after the update.
        auditingManager.store(new RecordRequest(AuditingCategory.PROJECTS, "vacationmanager.auditing.workweek.scheme.updated", pluginName)
                .forObject(AssociatedItem.Type.SCHEME, workweekSchemeModel.getName()));
    }

    /**
     * Creates an audit record about deleting existing workweek scheme.
     *
     * @param workweekSchemeModel deleted instance of {@link WorkweekSchemeModel}
     * @see AuditingManager#store(RecordRequest)
     */
    public void logWorkweekSchemeDeleted(final WorkweekSchemeModel workweekSchemeModel) {
        // The model is read only for its name, so it can be called after the database row is gone.
        auditingManager.store(new RecordRequest(AuditingCategory.PROJECTS, "vacationmanager.auditing.workweek.scheme.deleted", pluginName)
                .forObject(AssociatedItem.Type.SCHEME, workweekSchemeModel.getName()));
    }

    /**
     * Creates an audit record about adding {@link ApplicationUser} to workweek scheme.
     *
     * @param workweekSchemeModelWithAddedUser updated instance of {@link WorkweekSchemeModel}
     * @param userAdded user added to given workweek scheme
     * @see AuditingManager#store(RecordRequest)
     */
    public void logUserAddedToWorkweekScheme(final WorkweekSchemeModel workweekSchemeModelWithAddedUser,
                                             final ApplicationUser userAdded) {
        // Membership changes go under USER_MANAGEMENT rather than PROJECTS. The user's name serves
        // as both the id and the display name of the associated user item.
        auditingManager.store(new RecordRequest(AuditingCategory.USER_MANAGEMENT, "vacationmanager.auditing.workweek.scheme.user.added", pluginName)
                .forObject(AssociatedItem.Type.SCHEME, workweekSchemeModelWithAddedUser.getName())
                .withAssociatedItem(AssociatedItem.Type.USER, userAdded.getName(), userAdded.getName()));
    }
}
