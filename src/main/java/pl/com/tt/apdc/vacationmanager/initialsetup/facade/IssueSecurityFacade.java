/*
 * Builds an issue security scheme from a definition and attaches security schemes to projects,
 * using Jira's issue security managers and services. createFromBuilder drives the flow. It creates
 * the scheme under a name made unique with a numbered suffix. For each defined level it creates
 * the level as the logged-in user, optionally marks it as the scheme default, and adds one scheme
 * entity per role. setDefaultLevel and addRoleToSecurityLevel work on the scheme's OfBiz
 * GenericValue, so the scheme and level must already exist. Assigning a scheme to a project is a
 * separate call made after the scheme is built.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.security.IssueSecurityLevelService;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.IssueSecurityDefinition;

@Named
public class IssueSecurityFacade {
    private static final Logger log = LoggerFactory.getLogger(IssueSecurityFacade.class);

    /**
     * The managers write scheme rows, entities and the default level directly, while the services
     * do validated level creation and project assignment on behalf of a user.
     */
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;
    private final IssueSecurityLevelManager issueSecurityLevelManager;
    private final IssueSecuritySchemeService issueSecuritySchemeService;
    private final IssueSecurityLevelService issueSecurityLevelService;
    private final JiraAuthenticationContext jiraAuthenticationContext;

    @Inject
    public IssueSecurityFacade(@ComponentImport IssueSecuritySchemeManager issueSecuritySchemeManager,
                               @ComponentImport IssueSecurityLevelManager issueSecurityLevelManager,
                               @ComponentImport IssueSecuritySchemeService issueSecuritySchemeService,
                               @ComponentImport IssueSecurityLevelService issueSecurityLevelService,
                               JiraAuthenticationContext jiraAuthenticationContext) {
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.issueSecurityLevelManager = issueSecurityLevelManager;
        this.issueSecuritySchemeService = issueSecuritySchemeService;
        this.issueSecurityLevelService = issueSecurityLevelService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    /**
     * Creates the scheme, then creates each level in list order. A level's default flag and its
     * roles are applied right after that level is created. A failure to create a level, to set a
     * default or to add a role is logged and skipped, so the returned scheme can be partly built.
     */
    public Scheme createFromBuilder(IssueSecurityDefinition issueSecurityDefinition,
                                    Map<VmGroup, String> groups, Map<Long, Long> oldToNewSecurityLevelsMapping) {

        Scheme scheme = createIssueSecurityScheme(issueSecurityDefinition.getName(), issueSecurityDefinition.getDescription());
        // Fetched once, this user is the creator of every level, and each level's creation is
        // validated against it.
        ApplicationUser currentUser = jiraAuthenticationContext.getLoggedInUser();
        List<IssueSecurityDefinition.IssueSecurityLevelDefinition> levels = issueSecurityDefinition.getLevels();
        for (IssueSecurityDefinition.IssueSecurityLevelDefinition level : levels) {
            IssueSecurityLevel issueSecurityLevel = createIssueSecurityLevel(scheme,
                    level.getName(),
                    level.getDescription(),
                    currentUser);
            // A null level means validateCreate rejected it. Its default flag and roles are
            // skipped as well, because both need the level's id.
            if (issueSecurityLevel == null) {
                log.error("Cannot create issue security level '{}' for scheme '{}'", level.getName(), scheme);
                continue;
            }
            if (level.isDefaultLevel()) {
                try {
                    // If several levels are flagged as default, each call overwrites the previous
                    // one, so the last flagged level in list order wins.
                    setDefaultLevel(scheme, issueSecurityLevel);
                } catch (GenericEntityException ex) {
                    log.error("Cannot set default issue security level '{}' for scheme '{}'", issueSecurityLevel, scheme, ex);
                }
            }
            List<IssueSecurityDefinition.IssueSecurityRole> roles = level.getRoles();
            for (IssueSecurityDefinition.IssueSecurityRole role : roles) {
                try {
                    // Only GROUP_HR resolves to a group name, the value stored under VmGroup.HR.
                    // Every other role, or a map without that key, leaves the parameter null, and
                    // the entity then carries only the role name as its type.
                    String group = null;
                    switch (role) {
                        case GROUP_HR:
                            group = groups.get(VmGroup.HR);
                            break;
                    }
                    // Each role is a separate entity write inside its own try, so a failure on one
                    // role does not stop the remaining roles or levels.
                    addRoleToSecurityLevel(scheme, role.getName(), group, issueSecurityLevel);
                } catch (GenericEntityException ex) {
                    log.error("Cannot create role '{}' for security level '{}'", role, issueSecurityLevel, ex);
                }
            }
        }
        // The scheme is returned even when no level could be created.
        return scheme;
    }

    public Scheme createIssueSecurityScheme(String name, String description) {
        // Only the name is adjusted before creation; the description is passed through unchanged.
        return issueSecuritySchemeManager.createSchemeObject(validateAndChangeIfNecessaryIssueSecuritySchemeName(name), description);
    }

    private String validateAndChangeIfNecessaryIssueSecuritySchemeName(String name) {
        String unchangedName = name;
        // Suffixes are always appended to the original name, so a taken "Leave" becomes "Leave_1",
        // then "Leave_2", never "Leave_1_2". The log line prints the new candidate, which may
        // itself still be taken.
        int i = 1;
        while (checkIfIssueSecuritySchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            log.info("Issue Security Scheme name '{}' exists, adding suffix _{}", name, i);
            i++;
        }
        return name;
    }

    public boolean checkIfIssueSecuritySchemeNameExists(String name) {
        // Looks up an existing scheme by name through the manager; any non-null result counts as
        // taken.
        if (issueSecuritySchemeManager.getSchemeObject(name) != null) {
            return true;
        }
        return false;
    }

    public IssueSecurityLevel createIssueSecurityLevel(Scheme scheme, String name, String description, ApplicationUser creator) {
        // Validation runs as the given creator against the scheme's id. An invalid result is
        // dropped without its errors and null is returned, so callers must check for null.
        IssueSecurityLevelService.CreateValidationResult vr = issueSecurityLevelService.validateCreate(creator, scheme.getId(), name, description);
        if (vr.isValid()) {
            ServiceOutcome<IssueSecurityLevel> result = issueSecurityLevelService.create(creator, vr);
            return result.get();
        }
        return null;
    }

    public void assignSecuritySchemeToProject(Project project, Scheme scheme, ApplicationUser creator, Map<Long, Long> levels) {
        // A null mapping is replaced by an empty map so the service always receives a map, just
        // one with no level mapping entries.
        if (levels == null) {
            levels = new HashMap<>();
        }
        issueSecuritySchemeService.assignSchemeToProject(creator, project.getId(), scheme.getId(), levels);
    }

    public void assignSecuritySchemeToProject(Project project, Scheme scheme, Map<Long, Long> map) {
        // This overload acts as the currently logged-in user.
        assignSecuritySchemeToProject(project, scheme, jiraAuthenticationContext.getLoggedInUser(), map);
    }

    public SchemeEntity addRoleToSecurityLevel(Scheme scheme, String roleName, String groupName, IssueSecurityLevel securityLevel)
            throws GenericEntityException {
        // The role name becomes the entity type, the group name (possibly null) the parameter, and
        // the level id the entity type id, which ties the grant to that level.
        SchemeEntity entity = new SchemeEntity(roleName, groupName, securityLevel.getId());
        GenericValue schemeGeneric = issueSecuritySchemeManager.getScheme(scheme.getId());
        issueSecuritySchemeManager.createSchemeEntity(schemeGeneric, entity);
        // Runs after every entity write, so adding several roles clears the users' levels once per
        // role.
        issueSecurityLevelManager.clearUsersLevels();
        return entity;
    }

    public void setDefaultLevel(Scheme securityScheme, IssueSecurityLevel securityLevel) throws GenericEntityException {
        // Sets the scheme's "defaultlevel" field to the level id and persists it. A second call
        // replaces the earlier default, and a GenericEntityException from the lookup or update
        // reaches the caller.
        GenericValue scheme = issueSecuritySchemeManager.getScheme(securityScheme.getId());
        scheme.set("defaultlevel", securityLevel.getId());
        issueSecuritySchemeManager.updateScheme(scheme);
    }

    /**
     * These getters expose the injected collaborators to callers that need operations this class
     * does not wrap.
     */
    public IssueSecuritySchemeManager getIssueSecuritySchemeManager() {
        return issueSecuritySchemeManager;
    }

    public IssueSecurityLevelManager getIssueSecurityLevelManager() {
        return issueSecurityLevelManager;
    }

    public IssueSecuritySchemeService getIssueSecuritySchemeService() {
        return issueSecuritySchemeService;
    }

    public IssueSecurityLevelService getIssueSecurityLevelService() {
        return issueSecurityLevelService;
    }
}
