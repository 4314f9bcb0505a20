/*
 * Creates permission schemes from lists of grants and assigns them to projects.
 * createPermissionScheme picks a free name and builds a PermissionSchemeInput with the description
 * and grants. It then creates the scheme through the service as the logged-in user; a rejected
 * outcome is logged and thrown as IllegalStateException. The grant factory overloads build a
 * holder from its type and an optional parameter and pair it with a permission key given either as
 * an object or as a string. Assignment detaches the project's current schemes before linking the
 * new one.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.JiraPermissionHolderType;
import com.atlassian.jira.permission.PermissionGrantInput;
import com.atlassian.jira.permission.PermissionHolder;
import com.atlassian.jira.permission.PermissionHolderType;
import com.atlassian.jira.permission.PermissionScheme;
import com.atlassian.jira.permission.PermissionSchemeInput;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class PermissionFacade {
    private static final Logger log = LoggerFactory.getLogger(PermissionFacade.class);
    private final PermissionSchemeService permissionSchemeService;
    private final PermissionSchemeManager permissionSchemeManager;


    @Inject

    public PermissionFacade(@ComponentImport PermissionSchemeService permissionSchemeService,
                            @ComponentImport PermissionSchemeManager permissionSchemeManager) {

        this.permissionSchemeService = permissionSchemeService;
        this.permissionSchemeManager = permissionSchemeManager;
    }

    public PermissionScheme createPermissionScheme(String name, String description, List<PermissionGrantInput> permissionGrantList) {
        // The unique name is fixed here, before the input is built, so the created scheme may
        // carry a suffix that the error messages below do not show.
        PermissionSchemeInput.Builder permissionSchemeBuilder = new PermissionSchemeInput.Builder(getNonDuplicatedSchemeName(name));
        permissionSchemeBuilder.setDescription(description).addPermissions(permissionGrantList);

        // The acting user is read through ComponentAccessor at call time rather than injected.
        ServiceOutcome<PermissionScheme> ps = permissionSchemeService.createPermissionScheme(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(),
                permissionSchemeBuilder.build());

        if (!ps.isValid()) {
            // All three parts of the error collection are flattened and joined with ", ". For
            // example, an errors map {name: taken} becomes "name: taken", and the same text goes
            // into the log and into the exception message.
            String errorMessages = ps.getErrorCollection().getErrorMessages().stream().collect(Collectors.joining(", "));
            String errors = ps.getErrorCollection().getErrors().entrySet().stream().map(entry -> entry.getKey() + ": " + entry.getValue()).collect(Collectors.joining(", "));
            String reasons = ps.getErrorCollection().getReasons().stream().map(reason -> reason.toString()).collect(Collectors.joining(", "));
            log.error("Cannot create new permission scheme '{}', got errors: {}; {}; {}", name, errorMessages, errors, reasons);
            throw new IllegalStateException("Cannot create new permission scheme '" + name + "': " + errorMessages + "; " + errors + "; " + reasons);
        }

        // Reached only for a valid outcome.
        return ps.get();
    }

    public boolean checkIfPermissionSchemeNameExists(String name) {
        return permissionSchemeManager.getSchemeObject(name) != null;
    }

    public String getNonDuplicatedSchemeName(String name) {
        // A taken "Leave" becomes "Leave_1", then "Leave_2"; suffixes are always appended to the
        // original name. The log reports the taken name before the next suffix is tried.
        Integer iter = 1;
        String newName = name;

        while (checkIfPermissionSchemeNameExists(newName)) {
            log.info("Permission Scheme name '{}' exists, adding suffix _{}", newName, iter);
            newName = name.concat("_" + iter.toString());
            iter++;
        }
        return newName;
    }

    public PermissionGrantInput createPermissionGrantInput(JiraPermissionHolderType jiraPermissionHolderType, String paramToHolder, ProjectPermissionKey permissionKey) {
        // Holder with a parameter, such as the name of a group for a group holder type.
        return PermissionGrantInput.newGrant(PermissionHolder.holder(jiraPermissionHolderType, paramToHolder), permissionKey);
    }

    public PermissionGrantInput createPermissionGrantInput(JiraPermissionHolderType jiraPermissionHolderType, String paramToHolder, String permissionKey) {
        // The string key is wrapped in a ProjectPermissionKey; otherwise this is the same as the
        // overload above.
        return PermissionGrantInput.newGrant(PermissionHolder.holder(jiraPermissionHolderType, paramToHolder), new ProjectPermissionKey(permissionKey));
    }

    public PermissionGrantInput createPermissionGrantInput(PermissionHolderType permissionHolderType, ProjectPermissionKey permissionKey) {
        // Holder without a parameter, for holder types that need none.
        return PermissionGrantInput.newGrant(PermissionHolder.holder(permissionHolderType), permissionKey);
    }

    public void assignPermissionSchemeToProject(Project project, Long schemeId) {
        // Removing first leaves the project linked only to the scheme looked up by schemeId.
        permissionSchemeManager.removeSchemesFromProject(project);
        permissionSchemeManager.addSchemeToProject(project, permissionSchemeManager.getSchemeObject(schemeId));
    }
}
