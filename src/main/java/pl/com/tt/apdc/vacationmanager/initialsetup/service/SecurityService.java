/*
 * Creates a project-specific issue security scheme with one default level opened to assignee,
 * reporter and the HR group, then assigns that scheme to the project. Before the new scheme is
 * built, the project's current scheme id is read. If the project already had a scheme, every level
 * of the old scheme is mapped to the new default level, and that mapping is passed along with the
 * assignment; otherwise the mapping is null.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.IssueSecurityFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.IssueSecurityDefinition;

@Named
public class SecurityService {

    private static final Logger log = LoggerFactory.getLogger(SecurityService.class);

    private final I18nHelper i18nHelper;
    private final IssueSecurityFacade issueSecurityFacade;
    private final IssueSecurityLevelManager issueSecurityLevelManager;
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;

    @Inject
    public SecurityService(@ComponentImport final I18nHelper i18nHelper,
                           final IssueSecurityFacade issueSecurityFacade,
                           @ComponentImport final IssueSecurityLevelManager issueSecurityLevelManager,
                           @ComponentImport final IssueSecuritySchemeManager issueSecuritySchemeManager) {

        this.i18nHelper = i18nHelper;
        this.issueSecurityFacade = issueSecurityFacade;
        this.issueSecurityLevelManager = issueSecurityLevelManager;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
    }

    /**
     * Create and associate the Issue Security Scheme IssueSecurityDefinition
     * @param project - a project we want to create a configuration
     */
    public void createSecurityConfiguration(final Project project, final Group groupHr) {
        log.info("Started creating Security configuration");

        final Map<VmGroup, String> groups = new HashMap<>();
        groups.put(VmGroup.HR, groupHr.getName());

        // Read before the new scheme is assigned, since the assignment replaces it; null means the
        // project had no issue security scheme.
        Long oldSecuritySchemeId = issueSecuritySchemeManager.getSchemeIdFor(project);

        String issueSecuritySchemeName = i18nHelper.getText("vacationmanager.initialsetup.issue.security.scheme.name", project.getKey());
        String issueSecuritySchemeDescription = i18nHelper.getText("vacationmanager.default.security.scheme.description");
        
        String issueSecurityDefaultLevelName = i18nHelper.getText("vacationmanager.default.security.level.name");
        String issueSecurityDefaultLevelDescription = i18nHelper.getText("vacationmanager.default.security.level.description");

        IssueSecurityDefinition issueSecurityDefinition = new IssueSecurityDefinition(issueSecuritySchemeName, issueSecuritySchemeDescription);

        // The chain adds one level, marks it default and attaches the assignee, reporter and
        // HR-group roles to it.
        issueSecurityDefinition.setProject(project)
                .addSecurityLevel(issueSecurityDefaultLevelName, issueSecurityDefaultLevelDescription)
                .setDefaultLevel()
                .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_ASSIGNEE)
                .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_REPORTER)
                .addRole(IssueSecurityDefinition.IssueSecurityRole.GROUP_HR);

        // The groups map supplies the HR group name that the GROUP_HR role needs.
        Scheme newScheme = issueSecurityFacade.createFromBuilder(issueSecurityDefinition, groups, null);

        // Stays null when the project had no earlier scheme, and is passed to the assignment
        // unchanged in that case.
        Map<Long, Long> newLevelsMapping = null;
        if (oldSecuritySchemeId != null) {
            newLevelsMapping = mapOldSchemeSecurityLevelsToNew(oldSecuritySchemeId, newScheme.getId());
        }

        issueSecurityFacade.assignSecuritySchemeToProject(issueSecurityDefinition.getProject(), newScheme, newLevelsMapping);

        log.info("Done creating Security configuration");
    }

    /**
     * Maps old security levels to the new ones.
     * @return A map of security levels. Keys are old levels' ids, values new levels' ids.
     */
    private Map<Long, Long> mapOldSchemeSecurityLevelsToNew(final Long oldSchemeId, final Long newSchemeId) {

        // Uses the same localized level name as the one given to the new level, so the lookup by
        // name finds the level just created in the new scheme.
        String issueSecurityDefaultLevelName = i18nHelper.getText("vacationmanager.default.security.level.name");

        Map<Long, Long> map = new HashMap<>();
        List<IssueSecurityLevel> securityLevels = issueSecurityLevelManager.getIssueSecurityLevels(oldSchemeId);
        // Every old level maps to the same new level. For example, old levels 10 and 11 with new
        // default level 7 give {10=7, 11=7}; an old scheme without levels gives an empty map.
        for (IssueSecurityLevel securityLevel : securityLevels) {

            map.put(
                    securityLevel.getId(),
                    issueSecurityLevelManager.getSecurityLevelByNameAndSchema(issueSecurityDefaultLevelName, newSchemeId).getId()
            );
        }
        return map;
    }
}
