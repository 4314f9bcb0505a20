// Stand-in for Jira's UserCFType: the user picker custom field type (Jira's user picker and the
// plug-in's team user picker). Values are ApplicationUsers, given as user names. Written from the
// plug-in's calls.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.customfields.converters.UserConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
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

public class UserCFType extends AbstractCustomFieldType<ApplicationUser, ApplicationUser> {

    private final UserConverter userConverter;

    /**
     * The constructor the plug-in's team user picker calls. Only the converter and the config
     * manager take part in the behaviour here.
     */
    public UserCFType(CustomFieldValuePersister customFieldValuePersister, UserConverter userConverter,
                      GenericConfigManager genericConfigManager, ApplicationProperties applicationProperties,
                      JiraAuthenticationContext jiraAuthenticationContext,
                      FieldConfigSchemeManager fieldConfigSchemeManager, ProjectManager projectManager,
                      SoyTemplateRendererProvider soyTemplateRendererProvider, GroupManager groupManager,
                      ProjectRoleManager projectRoleManager, UserSearchService userSearchService,
                      JiraBaseUrls jiraBaseUrls, UserHistoryManager userHistoryManager,
                      UserFilterManager userFilterManager, I18nHelper i18nHelper, UserBeanFactory userBeanFactory) {
        this(customFieldValuePersister, userConverter, genericConfigManager);
    }

    /**
     * The constructor CustomFieldManager uses for Jira's own user picker type.
     */
    public UserCFType(CustomFieldValuePersister customFieldValuePersister, UserConverter userConverter,
                      GenericConfigManager genericConfigManager) {
        super(genericConfigManager);
        this.userConverter = userConverter;
    }

    /**
     * A user name gives that user; an unknown name throws IllegalArgumentException.
     */
    @Override
    protected ApplicationUser getValueFromString(String value) {
        return userConverter.getUser(value);
    }
}
