// Stand-in for Jira's IssueInputParametersImpl: keeps the values given, by field id. Written from the plug-in's calls.
package com.atlassian.jira.issue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class IssueInputParametersImpl implements IssueInputParameters {
    private static final String PROJECT_ID = "pid";

    private final Map<String, String[]> actionParameters = new LinkedHashMap<>();

    public IssueInputParametersImpl() {
    }

    /** Starts with the given values by field id (e.g. the comment under "comment"). */
    public IssueInputParametersImpl(Map<String, String[]> actionParameters) {
        this.actionParameters.putAll(actionParameters);
    }

    @Override
    public IssueInputParameters setProjectId(Long projectId) {
        return put(PROJECT_ID, projectId == null ? null : projectId.toString());
    }

    @Override
    public IssueInputParameters setIssueTypeId(String issueTypeId) {
        return put(IssueFieldConstants.ISSUE_TYPE, issueTypeId);
    }

    @Override
    public IssueInputParameters setSummary(String summary) {
        return put(IssueFieldConstants.SUMMARY, summary);
    }

    @Override
    public IssueInputParameters setDescription(String description) {
        return put(IssueFieldConstants.DESCRIPTION, description);
    }

    @Override
    public IssueInputParameters setAssigneeId(String assigneeId) {
        return put(IssueFieldConstants.ASSIGNEE, assigneeId);
    }

    @Override
    public IssueInputParameters setReporterId(String reporterId) {
        return put(IssueFieldConstants.REPORTER, reporterId);
    }

    @Override
    public IssueInputParameters addCustomFieldValue(Long customFieldId, String... values) {
        return addCustomFieldValue("customfield_" + customFieldId, values);
    }

    @Override
    public IssueInputParameters addCustomFieldValue(String fullCustomFieldId, String... values) {
        actionParameters.put(fullCustomFieldId, values == null ? new String[]{null} : values);
        return this;
    }

    @Override
    public Map<String, String[]> getActionParameters() {
        return Collections.unmodifiableMap(actionParameters);
    }

    @Override
    public String getCommentValue() {
        String[] values = actionParameters.get(IssueFieldConstants.COMMENT);
        return values == null || values.length == 0 ? null : values[0];
    }

    private IssueInputParameters put(String fieldId, String value) {
        actionParameters.put(fieldId, new String[]{value});
        return this;
    }
}
