// Stand-in for Jira's WorklogAdjustmentAmountResult: a worklog with the amount to take off the remaining estimate.
// Written from the plug-in's calls.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.worklog.Worklog;

public class WorklogAdjustmentAmountResult {
    private final Worklog worklog;
    private final Long adjustmentAmount;

    public WorklogAdjustmentAmountResult(Worklog worklog, Long adjustmentAmount) {
        this.worklog = worklog;
        this.adjustmentAmount = adjustmentAmount;
    }

    public Worklog getWorklog() {
        return worklog;
    }

    /** Seconds. */
    public Long getAdjustmentAmount() {
        return adjustmentAmount;
    }
}
