/*
 * Writes team events to Jira's audit log through AuditingManager. Creating, updating and deleting
 * a team go under the group-management category, with the team name as the audited object. Adding,
 * updating or removing a user or group in a team go under the user-management category. These
 * records use the team as the object and the member as an associated item, and they put the
 * member's role into a translated description. Each record is tagged with the plugin name.
 */
package pl.com.tt.apdc.vacationmanager.team.audit;

import com.atlassian.jira.auditing.AssociatedItem;
import com.atlassian.jira.auditing.AuditingCategory;
import com.atlassian.jira.auditing.AuditingManager;
import com.atlassian.jira.auditing.RecordRequest;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberGroupModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberUserModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;

@Named
public class TeamAuditLog {

    /**
     * Spring fills this from the property placeholder after construction, so it is null inside the
     * constructor and set before any log method runs.
     */
    @Value("${vacationmanager.property.name}")
    private String pluginName;

    private final I18nHelper i18nHelper;
    private final AuditingManager auditingManager;

    @Inject
    public TeamAuditLog(@ComponentImport I18nHelper i18nHelper, @ComponentImport AuditingManager auditingManager) {
        this.i18nHelper = i18nHelper;
        this.auditingManager = auditingManager;
    }

    public void logTeamCreated(TeamModel team) {
        // The summary is passed as the message key itself, untranslated; only the descriptions of
        // membership records are resolved through i18nHelper.
        auditingManager.store(new RecordRequest(AuditingCategory.GROUP_MANAGEMENT, "vacationmanager.auditing.team.added", pluginName)
                .forObject(AssociatedItem.Type.GROUP, team.getName()));
    }

    /**
     * Same shape as logTeamCreated with only the summary key changed; the record shows whatever
     * name the model holds when this is called.
     */
    public void logTeamUpdated(TeamModel team) {
        auditingManager.store(new RecordRequest(AuditingCategory.GROUP_MANAGEMENT, "vacationmanager.auditing.team.updated", pluginName)
                .forObject(AssociatedItem.Type.GROUP, team.getName()));
    }

    /**
     * Reads only the team's name, so it works for a deleted team as long as its model object is
     * still at hand.
     */
    public void logTeamDeleted(TeamModel team) {
        auditingManager.store(new RecordRequest(AuditingCategory.GROUP_MANAGEMENT, "vacationmanager.auditing.team.deleted", pluginName)
                .forObject(AssociatedItem.Type.GROUP, team.getName()));
    }

    public void logUserAddedToTeam(TeamMemberUserModel addedUser) {
        // The user's name fills both string positions of the associated item, and getRole() is
        // substituted into the translated description as a message argument.
        auditingManager.store(new RecordRequest(AuditingCategory.USER_MANAGEMENT, "vacationmanager.auditing.user.added.to.team", pluginName)
                .forObject(AssociatedItem.Type.GROUP, addedUser.getTeam().getName())
                .withAssociatedItem(AssociatedItem.Type.USER, addedUser.getUser().getName(), addedUser.getUser().getName())
                .withDescription(i18nHelper.getText("vacationmanager.auditing.user.added.to.team.with.role", addedUser.getRole())));
    }

    /**
     * Same as logUserAddedToTeam apart from the summary and description keys; the role recorded is
     * the one the model holds at call time.
     */
    public void logUserUpdatedInTeam(TeamMemberUserModel updatedUser) {
        auditingManager.store(new RecordRequest(AuditingCategory.USER_MANAGEMENT, "vacationmanager.auditing.user.updated.in.team", pluginName)
                .forObject(AssociatedItem.Type.GROUP, updatedUser.getTeam().getName())
                .withAssociatedItem(AssociatedItem.Type.USER, updatedUser.getUser().getName(), updatedUser.getUser().getName())
                .withDescription(i18nHelper.getText("vacationmanager.auditing.user.updated.in.team.with.role", updatedUser.getRole())));
    }

    /**
     * The removed member's model must still reach its team and user, since both names are read
     * here.
     */
    public void logUserRemovedFromTeam(TeamMemberUserModel removedUser) {
        auditingManager.store(new RecordRequest(AuditingCategory.USER_MANAGEMENT, "vacationmanager.auditing.user.removed.from.team", pluginName)
                .forObject(AssociatedItem.Type.GROUP, removedUser.getTeam().getName())
                .withAssociatedItem(AssociatedItem.Type.USER, removedUser.getUser().getName(), removedUser.getUser().getName())
                .withDescription(i18nHelper.getText("vacationmanager.auditing.user.removed.from.team.with.role", removedUser.getRole())));
    }

    public void logGroupAddedToTeam(TeamMemberGroupModel addedGroup) {
        // The group is recorded as an associated item of the group type, with its name in both
        // string positions, next to the owning team as the object.
        auditingManager.store(new RecordRequest(AuditingCategory.USER_MANAGEMENT, "vacationmanager.auditing.group.added.to.team", pluginName)
                .forObject(AssociatedItem.Type.GROUP, addedGroup.getTeam().getName())
                .withAssociatedItem(AssociatedItem.Type.GROUP, addedGroup.getGroup().getName(), addedGroup.getGroup().getName())
                .withDescription(i18nHelper.getText("vacationmanager.auditing.group.added.to.team.with.role", addedGroup.getRole())));
    }

    /**
     * Mirrors logUserUpdatedInTeam for a group membership and reports the role the model currently
     * holds.
     */
    public void logGroupUpdatedInTeam(TeamMemberGroupModel updatedGroup) {
        auditingManager.store(new RecordRequest(AuditingCategory.USER_MANAGEMENT, "vacationmanager.auditing.group.updated.in.team", pluginName)
                .forObject(AssociatedItem.Type.GROUP, updatedGroup.getTeam().getName())
                .withAssociatedItem(AssociatedItem.Type.GROUP, updatedGroup.getGroup().getName(), updatedGroup.getGroup().getName())
                .withDescription(i18nHelper.getText("vacationmanager.auditing.group.updated.in.team.with.role", updatedGroup.getRole())));
    }

    /**
     * Needs the membership model with its team and group still set, since the record reads both
     * names.
     */
    public void logGroupRemovedFromTeam(TeamMemberGroupModel removedGroup) {
        auditingManager.store(new RecordRequest(AuditingCategory.USER_MANAGEMENT, "vacationmanager.auditing.group.removed.from.team", pluginName)
                .forObject(AssociatedItem.Type.GROUP, removedGroup.getTeam().getName())
                .withAssociatedItem(AssociatedItem.Type.GROUP, removedGroup.getGroup().getName(), removedGroup.getGroup().getName())
                .withDescription(i18nHelper.getText("vacationmanager.auditing.group.removed.from.team.with.role", removedGroup.getRole())));
    }

}
