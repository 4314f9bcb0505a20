/*
 * Shows an issue-level web fragment only when the issue's type is one of the issue types of the
 * project set in the plugin configuration.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.plugin.webfragment.conditions.AbstractIssueWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Objects;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class IssueIsVacationTypeCondition extends AbstractIssueWebCondition {

    private final ConfigurationService configurationService;

    @Inject
    public IssueIsVacationTypeCondition(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Returns false while no project is configured. Otherwise it compares issue type ids with
     * Objects.equals, so the issue matches if any of the project's types has the same id string.
     * The configuration is read on every check.
     */
    @Override
    public boolean shouldDisplay(ApplicationUser applicationUser, Issue issue, JiraHelper jiraHelper) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        String issueTypeId = issue.getIssueType().getId();
        return configuration.getProject() != null && configuration.getProject()
                .getIssueTypes()
                .stream()
                .map(IssueConstant::getId)
                .anyMatch(id -> Objects.equals(id, issueTypeId));
    }
}
