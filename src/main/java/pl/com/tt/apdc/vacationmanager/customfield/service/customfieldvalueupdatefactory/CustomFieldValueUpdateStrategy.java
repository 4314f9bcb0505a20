/*
 * Contract for writing a custom field value to an issue; each implementation declares through
 * getType which IssueObjectType it serves.
 */
package pl.com.tt.apdc.vacationmanager.customfield.service.customfieldvalueupdatefactory;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

import pl.com.tt.apdc.vacationmanager.core.genericstrategyfactory.StrategyBase;

public interface CustomFieldValueUpdateStrategy extends StrategyBase<IssueObjectType> {

    void updateCustomFieldValue(Issue issue, CustomField customField, Object value);
}
