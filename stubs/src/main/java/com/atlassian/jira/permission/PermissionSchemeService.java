// Stand-in for Jira's PermissionSchemeService: creates permission schemes for global administrators, with a
// name no other scheme has. Written from the plug-in's calls.
package com.atlassian.jira.permission;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

@Named
public class PermissionSchemeService {

    private final PermissionSchemeManager permissionSchemeManager;
    private final GlobalPermissionManager globalPermissionManager;

    public PermissionSchemeService(PermissionSchemeManager permissionSchemeManager,
                                   GlobalPermissionManager globalPermissionManager) {
        this.permissionSchemeManager = permissionSchemeManager;
        this.globalPermissionManager = globalPermissionManager;
    }

    public ServiceOutcome<PermissionScheme> createPermissionScheme(ApplicationUser user, PermissionSchemeInput input) {
        ErrorCollection errors = new ErrorCollection();
        if (!globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user)) {
            errors.addErrorMessage("You must be a Jira administrator to create a permission scheme.");
            errors.addReason(ErrorCollection.Reason.FORBIDDEN);
            return new ServiceOutcome<>(errors, null);
        }
        String name = input.getName();
        if (name == null || name.trim().isEmpty()) {
            errors.addError("name", "You must specify a name for the permission scheme.");
        } else if (permissionSchemeManager.getSchemeObject(name) != null) {
            errors.addError("name", "A permission scheme with the name '" + name + "' already exists.");
        }
        if (errors.hasAnyErrors()) {
            errors.addReason(ErrorCollection.Reason.VALIDATION_FAILED);
            return new ServiceOutcome<>(errors, null);
        }

        List<SchemeEntity> entities = new ArrayList<>();
        for (PermissionGrantInput grant : input.getPermissions()) {
            entities.add(new SchemeEntity(grant.getHolder().getType().getKey(), grant.getHolder().getParameter(),
                    grant.getPermission().permissionKey()));
        }
        Scheme stored = permissionSchemeManager.createSchemeAndEntities(
                new Scheme(null, PermissionSchemeManager.SCHEME_TYPE, name, input.getDescription(), entities));
        // The outcome's scheme holds only the id and name here, while Jira's PermissionScheme also
        // gives the description and the grants.
        return new ServiceOutcome<>(errors, new PermissionScheme(stored.getId(), stored.getName()));
    }
}
