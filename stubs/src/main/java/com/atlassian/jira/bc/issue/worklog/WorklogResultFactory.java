// Stand-in for Jira's WorklogResultFactory: builds worklog results. Written from the plug-in's calls.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.worklog.Worklog;

public final class WorklogResultFactory {
    private WorklogResultFactory() {
    }

    public static WorklogAdjustmentAmountResult createAdjustmentAmount(Worklog worklog, Long adjustmentAmount) {
        return new WorklogAdjustmentAmountResult(worklog, adjustmentAmount);
    }
}
