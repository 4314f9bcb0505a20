/*
 * Extends Jira's built-in user custom field type so that its template also gets a person the field
 * relates to and that person's supervisors. For an issue, the reporter is taken, or the logged-in
 * user if there is no reporter. TeamService supplies the supervisors, and the field instance
 * itself goes into the map so the template can call getAvatarUrl for each user. Storage and
 * conversion of the value come unchanged from UserCFType.
 */
package pl.com.tt.apdc.vacationmanager.customfield.teamuserpicker;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.converters.UserConverter;
import com.atlassian.jira.issue.customfields.impl.UserCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.rest.json.UserBeanFactory;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.template.soy.SoyTemplateRendererProvider;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.jira.user.UserHistoryManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;

@Named
public class TeamUserPicker extends UserCFType {
    /**
     * Used only to look up the supervisors put into the template parameters.
     */
    private final TeamService teamService;
    /**
     * Used only by getAvatarUrl, which the template reaches through the pickerContext entry.
     */
    private final UserManagementService userManagementService;

    /**
     * Sixteen Jira components are imported from the host and forwarded unchanged to UserCFType.
     * The last two plugin services are kept for the extra parameters.
     */
    @Inject
    public TeamUserPicker(@ComponentImport CustomFieldValuePersister customFieldValuePersister,
                          @ComponentImport UserConverter userConverter,
                          @ComponentImport GenericConfigManager genericConfigManager,
                          @ComponentImport ApplicationProperties applicationProperties,
                          @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                          @ComponentImport FieldConfigSchemeManager fieldConfigSchemeManager,
                          @ComponentImport ProjectManager projectManager,
                          @ComponentImport SoyTemplateRendererProvider soyTemplateRendererProvider,
                          @ComponentImport GroupManager groupManager,
                          @ComponentImport ProjectRoleManager projectRoleManager,
                          @ComponentImport UserSearchService userSearchService,
                          @ComponentImport JiraBaseUrls jiraBaseUrls,
                          @ComponentImport UserHistoryManager userHistoryManager,
                          @ComponentImport UserFilterManager userFilterManager,
                          @ComponentImport I18nHelper i18nHelper,
                          @ComponentImport UserBeanFactory userBeanFactory,
                          TeamService teamService,
                          UserManagementService userManagementService) {
        super(customFieldValuePersister, userConverter, genericConfigManager, applicationProperties,
                jiraAuthenticationContext, fieldConfigSchemeManager, projectManager,
                soyTemplateRendererProvider, groupManager, projectRoleManager, userSearchService, jiraBaseUrls,
                userHistoryManager, userFilterManager, i18nHelper, userBeanFactory);
        this.teamService = teamService;
        this.userManagementService = userManagementService;
    }

    @Override
    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        // Starts from the parent's map, so the standard user-picker keys stay present and the
        // extra keys are added on top of them.
        Map<String, Object> velocityParams = super.getVelocityParameters(issue, field, fieldLayoutItem);
        // Without an issue, no extra keys are added and the parent's map is returned as is.
        if (issue != null) {
            ApplicationUser user = issue.getReporter();
            if (user == null) {
                // Looked up through ComponentAccessor instead of the injected authentication
                // context, which is passed only to the parent.
                user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
            }
            // With neither a reporter nor a logged-in user, the user, supervisors and
            // pickerContext keys are all left out, so the template must cope with their absence.
            if (user != null) {
                velocityParams.put("user", user);
                velocityParams.put("supervisors", teamService.getSupervisorsForUser(user));
                // Exposes this instance to the template so it can call getAvatarUrl.
                velocityParams.put("pickerContext", this);
            }
        }
        return velocityParams;
    }

    /**
     * The same user is passed as both of the first two arguments, with the medium avatar size.
     */
    public String getAvatarUrl(ApplicationUser user) {
        return userManagementService.getAvatarUrl(user, user, Avatar.Size.MEDIUM);
    }
}
