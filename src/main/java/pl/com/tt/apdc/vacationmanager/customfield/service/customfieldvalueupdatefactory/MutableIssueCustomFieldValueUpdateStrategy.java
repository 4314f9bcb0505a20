/*
 * Writes a custom field value by setting it directly on a MutableIssue and saving through
 * IssueManager as the logged-in user. Mail notification is switched off. Unlike the IssueService
 * path, no validation result is checked here.
 */
package pl.com.tt.apdc.vacationmanager.customfield.service.customfieldvalueupdatefactory;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.UpdateIssueRequest;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class MutableIssueCustomFieldValueUpdateStrategy implements CustomFieldValueUpdateStrategy {

    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final IssueManager issueManager;

    @Inject
    public MutableIssueCustomFieldValueUpdateStrategy(@ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
        @ComponentImport IssueManager issueManager) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueManager = issueManager;
    }

    @Override
    public IssueObjectType getType() {
        return IssueObjectType.MUTABLE_ISSUE;
    }

    /**
     * The cast relies on the caller routing only MutableIssue instances to this strategy, as
     * CustomFieldValueUpdateService does by MUTABLE_ISSUE.
     */
    @Override
    public void updateCustomFieldValue(Issue issue, CustomField customField, Object value) {
        MutableIssue mutableIssue = (MutableIssue) issue;
        // Only changes the in-memory issue; the value is persisted by the updateIssue call below.
        mutableIssue.setCustomFieldValue(customField, value);

        // Built with sendMail(false), so this change sends no email notification.
        UpdateIssueRequest updateRequest = UpdateIssueRequest.builder()
            .sendMail(false)
            .build();

        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        issueManager.updateIssue(user, mutableIssue, updateRequest);
    }

}
