/*
 * Deletes the issue shortly after its transition, from a separate thread, without firing an issue
 * event. execute captures the issue and its current status and returns at once. The thread makes
 * up to five attempts, 500 ms apart, and deletes only while the issue still reports the captured
 * status. It logs an error when every attempt fails.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class PostVacationIssueDelete extends AbstractJiraFunctionProvider {

    // TODO do not create new thread inside of post-function.
    private static final Logger log = LoggerFactory.getLogger(PostVacationIssueDelete.class);
    private final IssueManager issueManager;

    @Inject
    public PostVacationIssueDelete(@ComponentImport IssueManager issueManager) {
        this.issueManager = issueManager;
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        Issue issue = getIssue(transientVars);
        Status status = issue.getStatus();
        new Thread() {
            public void run() {
                // Five rounds of 500 ms give a window of about 2.5 seconds. A status mismatch or a
                // RemoveException both move on to the next round.
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        // An interrupted sleep is only logged; the deletion check still runs in
                        // that round.
                        log.info("Cannot sleep in deletion thread", ie);
                    }

                    try {
                        // Compares against the status captured in execute; while the status
                        // differs, this round deletes nothing.
                        if (issue.getStatus().equals(status)) {
                            issueManager.deleteIssueNoEvent(issue);
                            // A successful deletion returns here, which skips the final failure
                            // log.
                            return;
                        } else {
                            continue;
                        }
                    } catch (RemoveException re) {
                        //will try once more
                        log.error("Cannot delete issue '{}'", issue, re);
                    }
                }

                //will not delete for sure
                log.error("Issue '{}' deletion failed", issue);
            }
        }.start();
    }
}
