/*
 * Writes a custom field value through Jira's IssueService on behalf of the logged-in user. The
 * value is turned into a single string parameter and validated first. Validation errors are logged
 * and stop the update. Warnings and errors from the update result are logged only, and nothing is
 * thrown to the caller.
 */
package pl.com.tt.apdc.vacationmanager.customfield.service.customfieldvalueupdatefactory;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class IssueCustomFieldValueUpdateStrategy implements CustomFieldValueUpdateStrategy {
    private static final Logger log = LoggerFactory.getLogger(IssueCustomFieldValueUpdateStrategy.class);

    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final IssueService issueService;

    @Inject
    public IssueCustomFieldValueUpdateStrategy(@ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
        @ComponentImport IssueService issueService) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueService = issueService;
    }

    /**
     * Selected for any Issue that is not a MutableIssue.
     */
    @Override
    public IssueObjectType getType() {
        return IssueObjectType.ISSUE;
    }

    /**
     * Uses validate-then-update, so the change goes through Jira's field validation and permission
     * checks for the current user. A null value becomes a null entry in the parameter array, which
     * is used for clearing.
     */
    @Override
    public void updateCustomFieldValue(Issue issue, CustomField customField, Object value) {
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();

        // Any object is stringified with String.valueOf, so numbers arrive as their text form, for
        // example 90.0 as "90.0".
        String newValue = encodeObjectAsStringElseNull(value);
        IssueInputParameters inputParameters = issueService.newIssueInputParameters()
            .addCustomFieldValue(customField.getId(), new String[]{newValue});

        IssueService.UpdateValidationResult validationResult = issueService.validateUpdate(user, issue.getId(), inputParameters);
        if (!validationResult.isValid()) {
            validationResult.getErrorCollection().getErrorMessages()
                .forEach(error -> log.error("Error while updating custom field value: {}", error));
            validationResult.getErrorCollection().getErrors()
                .forEach((field, error) -> log.error("Error while updating custom field value: {}: {}", field, error));
            // Nothing is written when validation fails; the caller only sees the log entries.
            return;
        }
        // Reuses the validation result, which carries the prepared issue, rather than the original
        // parameters.
        IssueService.IssueResult issueResult = issueService.update(user, validationResult);

        logIssueResultWarnings(issueResult);
        logIssueResultErrors(issueResult);
    }

    /**
     * Maps null to null rather than to the text "null" that String.valueOf would produce.
     */
    private String encodeObjectAsStringElseNull(Object value) {
        return Optional.ofNullable(value)
            .map(String::valueOf)
            .orElse(null);

    }

    private void logIssueResultWarnings(IssueService.IssueResult issueResult) {
        issueResult.getWarningCollection().getWarnings().stream()
            .forEach(warning -> log.warn("Warning while updating custom field value: {}", warning));
    }

    private void logIssueResultErrors(IssueService.IssueResult issueResult) {
        issueResult.getErrorCollection().getErrorMessages().stream()
            .forEach(error -> log.error("Error while updating custom field value: {}", error));
    }
}
