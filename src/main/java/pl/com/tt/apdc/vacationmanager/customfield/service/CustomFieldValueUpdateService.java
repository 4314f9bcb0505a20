/*
 * Updates or clears a custom field value on an issue by choosing an update strategy from the
 * runtime class of the issue object. A MutableIssue is routed to the MUTABLE_ISSUE strategy, and
 * any other Issue goes to the ISSUE strategy. The strategy itself comes from the injected strategy
 * factory.
 */
package pl.com.tt.apdc.vacationmanager.customfield.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.customfield.service.customfieldvalueupdatefactory.CustomFieldValueUpdateStrategyFactory;
import pl.com.tt.apdc.vacationmanager.customfield.service.customfieldvalueupdatefactory.IssueObjectType;

@Scanned
@Named
public class CustomFieldValueUpdateService {
    /**
     * Clearing is done by writing null through the same strategy path as a normal update.
     */
    private static final Object EMPTY_VALUE = null;

    private final CustomFieldValueUpdateStrategyFactory customFieldValueUpdateStrategyFactory;

    @Inject
    public CustomFieldValueUpdateService(CustomFieldValueUpdateStrategyFactory customFieldValueUpdateStrategyFactory) {
        this.customFieldValueUpdateStrategyFactory = customFieldValueUpdateStrategyFactory;
    }

    /**
     * The strategy is resolved on every call, because the same service receives both plain and
     * mutable issues.
     */
    public void updateCustomFieldValue(Issue issue, CustomField customField, Object value) {
        IssueObjectType issueObjectType = getIssueObjectType(issue);

        customFieldValueUpdateStrategyFactory.getStrategyForType(issueObjectType)
            .updateCustomFieldValue(issue, customField, value);
    }

    public void clearCustomFieldValue(Issue issue, CustomField customField) {
        updateCustomFieldValue(issue, customField, EMPTY_VALUE);
    }

    /**
     * instanceof is checked on the actual object, so a MutableIssue passed as Issue still takes
     * the mutable path.
     */
    private IssueObjectType getIssueObjectType(Issue issue) {
        return issue instanceof MutableIssue
            ? IssueObjectType.MUTABLE_ISSUE
            : IssueObjectType.ISSUE;
    }

}
