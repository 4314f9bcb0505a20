/*
 * When automatic summaries are switched on in the plugin configuration, rewrites the summary of
 * the issue that is going through the transition. Otherwise it leaves the issue untouched. execute
 * takes the issue from the transient vars and hands it to IssueSummaryService, which builds the
 * new summary.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.workflow.service.IssueSummaryService;

/**
 * Post Function working with a Vacation Document. Changes the Summary to a proper format.
 */

@Named
public class PostSummaryFieldSetter extends AbstractJiraFunctionProvider {


    private final ConfigurationService configurationService;
    private final IssueSummaryService issueSummaryService;


    @Inject
    public PostSummaryFieldSetter(ConfigurationService configurationService, IssueSummaryService issueSummaryService) {
        this.configurationService = configurationService;
        this.issueSummaryService = issueSummaryService;
    }

    @Override
    public void execute(final Map transientVars, final Map args, final PropertySet ps) throws WorkflowException {
        // The flag is fetched from ConfigurationService on every execution rather than held in
        // this class; the args and property set are not consulted.
        if (configurationService.getConfiguration().getAutomaticSummary()) {
            MutableIssue issue = getIssue(transientVars);
            issueSummaryService.updateSummary(issue);
        }
    }
}
