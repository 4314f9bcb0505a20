// Stand-in for Jira's IssueSecurityLevelService: validates and creates security levels. Written from the plug-in's calls.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import javax.inject.Named;

@Named
public class IssueSecurityLevelService {
    private final IssueSecurityLevelManager issueSecurityLevelManager;
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;

    public IssueSecurityLevelService(IssueSecurityLevelManager issueSecurityLevelManager,
                                     IssueSecuritySchemeManager issueSecuritySchemeManager) {
        this.issueSecurityLevelManager = issueSecurityLevelManager;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
    }

    /** Invalid when the scheme does not exist, the name is blank or the scheme already has a level of that name. */
    public CreateValidationResult validateCreate(ApplicationUser user, Long schemeId, String name, String description) {
        // The user is ignored, so no permission check is made here; Jira's service reports an
        // error unless the user may administer Jira.
        ErrorCollection errors = new ErrorCollection();
        if (issueSecuritySchemeManager.getSchemeObject(schemeId) == null) {
            errors.addErrorMessage("No issue security scheme with id " + schemeId + ".");
        }
        if (name == null || name.trim().isEmpty()) {
            errors.addError("name", "You must specify a name for this security level.");
        } else if (issueSecurityLevelManager.getSecurityLevelByNameAndSchema(name, schemeId) != null) {
            errors.addError("name", "A security level with this name already exists.");
        }
        return new CreateValidationResult(errors, schemeId, name, description);
    }

    public ServiceOutcome<IssueSecurityLevel> create(ApplicationUser user, CreateValidationResult validationResult) {
        if (!validationResult.isValid()) {
            throw new IllegalStateException("Cannot create a security level from an invalid validation result");
        }
        IssueSecurityLevel level = issueSecurityLevelManager.createIssueSecurityLevel(
                validationResult.schemeId, validationResult.name, validationResult.description);
        return new ServiceOutcome<>(new ErrorCollection(), level);
    }

    public static class CreateValidationResult {
        private final ErrorCollection errorCollection;
        private final Long schemeId;
        private final String name;
        private final String description;

        CreateValidationResult(ErrorCollection errorCollection, Long schemeId, String name, String description) {
            this.errorCollection = errorCollection;
            this.schemeId = schemeId;
            this.name = name;
            this.description = description;
        }

        public boolean isValid() {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection() {
            return errorCollection;
        }
    }
}
