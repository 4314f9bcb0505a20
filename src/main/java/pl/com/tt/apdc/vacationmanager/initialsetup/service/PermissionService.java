/*
 * Builds a permission scheme for one project and attaches it to that project.
 * createPermissionConfiguration derives the scheme name from the project key and records the HR
 * group's name in a VmGroup map. It then asks buildPermissionGrantList for the grants and hands
 * name, description and grants to PermissionFacade, which creates the scheme and assigns it by its
 * id. The grant list is a fixed set of grants for an application-role holder, anyone, reporter,
 * assignee and the HR group. Two more grants for an administrators project role are appended when
 * that role can be found, first by configured name and then by configured id. If neither lookup
 * finds it, the scheme is still created, just without those two grants.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.permission.JiraPermissionHolderType;
import com.atlassian.jira.permission.PermissionGrantInput;
import com.atlassian.jira.permission.PermissionHolderType;
import com.atlassian.jira.permission.PermissionScheme;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.permission.data.CustomPermissionHolderType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.PermissionFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.PermissionDefinition;

@Named
public class PermissionService {

    private static final Logger log = LoggerFactory.getLogger(PermissionService.class);

    /**
     * Holder type key passed to CustomPermissionHolderType.permissionHolderType together with a
     * null parameter to build the holder stored in anyLoggedUserPermission.
     */
    private static final String PERMISSION_HOLDER_APPLICATION_ROLE = "applicationRole";
    /**
     * Null parameter for holders that take no argument, such as ANYONE grants and the
     * application-role holder above.
     */
    private static final String NO_PARAM_TO_HOLDER = null;

    private final I18nHelper i18nHelper;
    private final PermissionFacade permissionFacade;
    private final ProjectRoleManager projectRoleManager;
    /**
     * Both values come from Spring properties; the name is tried first and the id is only
     * consulted when the name lookup returns null.
     */
    private final String defaultJiraAdministratorsProjectRoleName;
    private final Long defaultJiraAdministratorsProjectRoleId;

    @Inject
    public PermissionService(@ComponentImport final I18nHelper i18nHelper,
                             final PermissionFacade permissionFacade,
                             @ComponentImport final ProjectRoleManager projectRoleManager,
                             @Value("${vacationmanager.default.jira.administrators.project.role.name}") final String defaultJiraAdministratorsProjectRoleName,
                             @Value("${vacationmanager.default.jira.administrators.project.role.id}") final Long defaultJiraAdministratorsProjectRoleId) {
        this.i18nHelper = i18nHelper;
        this.permissionFacade = permissionFacade;
        this.projectRoleManager = projectRoleManager;
        this.defaultJiraAdministratorsProjectRoleName = defaultJiraAdministratorsProjectRoleName;
        this.defaultJiraAdministratorsProjectRoleId = defaultJiraAdministratorsProjectRoleId;
    }

    /**
     * Create and associate the Permission Scheme PermissionDefinition
     *
     * @param project - a project we want to create a configuration
     */
    public void createPermissionConfiguration(final Project project, final Group groupHr) {

        log.info("Started creating Permission configuration");

        // The project key is the text argument, so each project's scheme gets its own name, while
        // the description text is shared by all of them.
        String permissionSchemeName = i18nHelper.getText("vacationmanager.initialsetup.permission.scheme.name", project.getKey());
        String permissionSchemeDescription = i18nHelper.getText("vacationmanager.default.permission.scheme.description");

        // Only the HR entry is filled, so every groups.get(VmGroup.HR) in buildPermissionGrantList
        // reads this group name; any other VmGroup key would yield null.
        Map<VmGroup, String> groups = new HashMap<>();
        groups.put(VmGroup.HR, groupHr.getName());

        PermissionDefinition permissionDefinition = new PermissionDefinition(permissionSchemeName, permissionSchemeDescription);
        permissionDefinition.setPermissionGrantList(buildPermissionGrantList(groups));

        // The scheme must exist before assignment, because the assignment below needs the id Jira
        // gave the new scheme.
        PermissionScheme ps = permissionFacade.createPermissionScheme(permissionDefinition.getSchemeName(),
                permissionDefinition.getSchemeDescription(),
                permissionDefinition.getPermissionGrantList());

        permissionFacade.assignPermissionSchemeToProject(project, ps.getId());

        log.info("Done creating Permission configuration");
    }

    /**
     * Default permissions for role and group
     *
     * @return - List of permissions
     */
    private List<PermissionGrantInput> buildPermissionGrantList(final Map<VmGroup, String> groups) {

        List<PermissionGrantInput> permissionsList = new ArrayList<>();
        // Built once and reused for every grant to this holder.
        PermissionHolderType anyLoggedUserPermission = CustomPermissionHolderType.permissionHolderType(PERMISSION_HOLDER_APPLICATION_ROLE, NO_PARAM_TO_HOLDER);

        permissionsList.add(permissionFacade.createPermissionGrantInput(anyLoggedUserPermission, ProjectPermissions.BROWSE_PROJECTS));
        permissionsList.add(permissionFacade.createPermissionGrantInput(anyLoggedUserPermission, ProjectPermissions.VIEW_READONLY_WORKFLOW));
        permissionsList.add(permissionFacade.createPermissionGrantInput(anyLoggedUserPermission, ProjectPermissions.VIEW_VOTERS_AND_WATCHERS));
        permissionsList.add(permissionFacade.createPermissionGrantInput(anyLoggedUserPermission, ProjectPermissions.ASSIGNABLE_USER));
        // ANYONE grants use the overload that takes an explicit, here null, parameter; REPORTER
        // and ASSIGNEE grants use the overload without one.
        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.ANYONE, NO_PARAM_TO_HOLDER, ProjectPermissions.ASSIGNABLE_USER));

        permissionsList.add(permissionFacade.createPermissionGrantInput(anyLoggedUserPermission, ProjectPermissions.CREATE_ISSUES));

        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.REPORTER, ProjectPermissions.EDIT_ISSUES));
        // GROUP grants pass the HR group's name as the holder parameter, which is why the caller
        // must put that name into the map first.
        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.GROUP, groups.get(VmGroup.HR), ProjectPermissions.EDIT_ISSUES));

        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.REPORTER, ProjectPermissions.TRANSITION_ISSUES));
        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.ASSIGNEE, ProjectPermissions.TRANSITION_ISSUES));
        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.GROUP, groups.get(VmGroup.HR), ProjectPermissions.TRANSITION_ISSUES));

        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.GROUP, groups.get(VmGroup.HR), ProjectPermissions.MODIFY_REPORTER));

        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.GROUP, groups.get(VmGroup.HR), ProjectPermissions.ADD_COMMENTS));
        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.REPORTER, ProjectPermissions.ADD_COMMENTS));
        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.ASSIGNEE, ProjectPermissions.ADD_COMMENTS));

        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.ANYONE, NO_PARAM_TO_HOLDER, ProjectPermissions.CREATE_ATTACHMENTS));
        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.ANYONE, NO_PARAM_TO_HOLDER, ProjectPermissions.DELETE_OWN_ATTACHMENTS));
        permissionsList.add(permissionFacade.createPermissionGrantInput(JiraPermissionHolderType.GROUP, groups.get(VmGroup.HR), ProjectPermissions.DELETE_ALL_ATTACHMENTS));

        // Appended last; the added list is empty when no administrators role was found, leaving
        // the grants above unchanged.
        permissionsList.addAll(getAdministratorProjectRolePermissionsIfRoleAvailable());

        return permissionsList;
    }

    /**
     * Returns either exactly two grants for the found role, administer project and manage
     * watchers, or an empty list, never null.
     */
    private List<PermissionGrantInput> getAdministratorProjectRolePermissionsIfRoleAvailable() {
        Optional<ProjectRole> administratorsProjectRole = tryGetAdministratorsProjectRole();
        List<PermissionGrantInput> additionalAdministratorProjectRolePermissions = new ArrayList<>();

        if (administratorsProjectRole.isPresent()) {
            // A PROJECT_ROLE holder takes the role's numeric id rendered as a string as its
            // parameter, not the role name.
            additionalAdministratorProjectRolePermissions.add(permissionFacade.createPermissionGrantInput(
                    JiraPermissionHolderType.PROJECT_ROLE, administratorsProjectRole.get().getId().toString(),
                    ProjectPermissions.ADMINISTER_PROJECTS
            ));
            additionalAdministratorProjectRolePermissions.add(permissionFacade.createPermissionGrantInput(
                    JiraPermissionHolderType.PROJECT_ROLE, administratorsProjectRole.get().getId().toString(),
                    ProjectPermissions.MANAGE_WATCHERS
            ));
        } else {
            // Each failed lookup also logs its own error. When both fail this gives three error
            // lines: by name, by id, then this one.
            log.error("Cannot get administrator project role. Creating permission scheme without it.");
        }

        return additionalAdministratorProjectRolePermissions;
    }

    /**
     * Name lookup wins when it succeeds. For example, if the name is not found but the id is, one
     * error for the name is still logged and the role found by id is used.
     */
    private Optional<ProjectRole> tryGetAdministratorsProjectRole() {
        Optional<ProjectRole> administratorProjectRole = tryGetAdministratorsProjectRoleByName();
        if (administratorProjectRole.isPresent()) {
            return administratorProjectRole;
        }

        administratorProjectRole = tryGetAdministratorsProjectRoleById();
        if (administratorProjectRole.isPresent()) {
            return administratorProjectRole;
        }

        return Optional.empty();
    }

    private Optional<ProjectRole> tryGetAdministratorsProjectRoleByName() {
        // The String field selects the by-name overload of getProjectRole, while the Long field at
        // the id lookup selects the by-id overload; a null result means no such role.
        ProjectRole administerProjectRole = projectRoleManager.getProjectRole(defaultJiraAdministratorsProjectRoleName);
        if (administerProjectRole == null) {
            log.error("Cannot get administrator project role by name '{}'", defaultJiraAdministratorsProjectRoleName);
            return Optional.empty();
        } else {
            return Optional.of(administerProjectRole);
        }
    }

    private Optional<ProjectRole> tryGetAdministratorsProjectRoleById() {
        ProjectRole administerProjectRole = projectRoleManager.getProjectRole(defaultJiraAdministratorsProjectRoleId);
        if (administerProjectRole == null) {
            log.error("Cannot get administrator project role by id '{}'", defaultJiraAdministratorsProjectRoleId);
            return Optional.empty();
        } else {
            return Optional.of(administerProjectRole);
        }
    }
}
