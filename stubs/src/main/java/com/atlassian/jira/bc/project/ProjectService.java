// Stand-in for Jira's ProjectService: checks the data of a new project. Field errors are keyed "projectName",
// "projectKey", "projectLead" and "projectType". Written from the plug-in's calls.
package com.atlassian.jira.bc.project;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.regex.Pattern;

import javax.inject.Named;

@Named
public class ProjectService {

    /**
     * The key pattern and both length limits are fixed here. Jira reads the project key pattern
     * and the maximum name and key lengths from its settings, with these values as defaults, so it
     * also accepts keys that this stub rejects when those settings differ. Jira also rejects
     * reserved words as keys, and this stub does not check for them.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("[A-Z][A-Z]+");
    private static final int MAX_NAME_LENGTH = 80;
    private static final int MAX_KEY_LENGTH = 10;

    private final ProjectManager projectManager;
    private final GlobalPermissionManager globalPermissionManager;

    public ProjectService(ProjectManager projectManager, GlobalPermissionManager globalPermissionManager) {
        this.projectManager = projectManager;
        this.globalPermissionManager = globalPermissionManager;
    }

    /**
     * Only checks; nothing is created. The user must be a global administrator; the name and the key must be
     * free (ignoring case); the key is two or more upper case letters, at most 10; the name at most 80
     * characters; lead and type must be given.
     */
    public CreateProjectValidationResult validateCreateProject(ApplicationUser user, ProjectCreationData data) {
        ErrorCollection errors = new ErrorCollection();
        if (!globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user)) {
            errors.addErrorMessage("You must have global administrator rights in order to create a project.");
            errors.addReason(ErrorCollection.Reason.FORBIDDEN);
        }

        String name = data.getName();
        if (name == null || name.trim().isEmpty()) {
            errors.addError("projectName", "You must specify a valid project name.");
        } else if (name.length() > MAX_NAME_LENGTH) {
            errors.addError("projectName", "The project name must not exceed " + MAX_NAME_LENGTH + " characters in length.");
        } else if (findProject(null, name) != null) {
            errors.addError("projectName", "A project with that name already exists.");
        }

        String key = data.getKey();
        if (key == null || key.trim().isEmpty()) {
            errors.addError("projectKey", "You must specify a unique project key.");
        } else if (!KEY_PATTERN.matcher(key).matches()) {
            errors.addError("projectKey", "The project key must start with an uppercase letter, followed by one or "
                    + "more uppercase letters.");
        } else if (key.length() > MAX_KEY_LENGTH) {
            errors.addError("projectKey", "The project key must not exceed " + MAX_KEY_LENGTH + " characters in length.");
        } else {
            Project existing = findProject(key, null);
            if (existing != null) {
                errors.addError("projectKey", "Project '" + existing.getName() + "' uses this project key.");
            }
        }

        if (data.getLead() == null) {
            errors.addError("projectLead", "You must specify a valid project lead.");
        }

        if (data.getProjectTypeKey() == null || data.getProjectTypeKey().getKey() == null
                || data.getProjectTypeKey().getKey().trim().isEmpty()) {
            errors.addError("projectType", "You must specify a valid project type.");
        }

        if (!errors.getErrors().isEmpty()) {
            errors.addReason(ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return new CreateProjectValidationResult(errors);
    }

    private Project findProject(String key, String name) {
        for (Project project : projectManager.getProjectObjects()) {
            if ((key != null && project.getKey().equalsIgnoreCase(key))
                    || (name != null && project.getName().equalsIgnoreCase(name))) {
                return project;
            }
        }
        return null;
    }

    public static class CreateProjectValidationResult {

        private final ErrorCollection errorCollection;

        public CreateProjectValidationResult(ErrorCollection errorCollection) {
            this.errorCollection = errorCollection;
        }

        public boolean isValid() {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection() {
            return errorCollection;
        }
    }
}
