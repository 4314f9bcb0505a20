/*
 * Returns the vacation time booked by a document when the transition runs, handing the work to
 * UserVacationService.cancelVacation.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;

@Named
public class PostVacationDaysRestore extends AbstractJiraFunctionProvider {

    private final UserVacationService userVacationService;

    @Inject
    public PostVacationDaysRestore(UserVacationService userVacationService) {
        this.userVacationService = userVacationService;
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        MutableIssue issue = getIssue(transientVars);

        // A false result aborts the transition with a WorkflowException that names the reporter; a
        // true result needs no further action.
        if (!userVacationService.cancelVacation(issue)) {
            throw new WorkflowException("Cannot restore days for user " + issue.getReporter());
        }
    }
}
