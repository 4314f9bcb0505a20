// Stand-in for Jira's IssueImpl: the one MutableIssue the stand-ins hand out. IssueManager keeps one per issue and hands
// out copies; each copy records which fields were set on it, and IssueManager.updateIssue stores those fields.
// Written from the plug-in's calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class IssueImpl implements MutableIssue {
    private Long id;
    private String key;
    private Long projectId;
    private IssueType issueType;
    private String summary;
    private String description;
    private ApplicationUser reporter;
    private ApplicationUser assignee;
    private Status status;
    private Resolution resolution;
    private Timestamp created;
    private Timestamp resolutionDate;
    private Long originalEstimate;
    private Long estimate;
    private Long timeSpent;
    /** Custom field values by custom field id ("customfield_N"). */
    private final Map<String, Object> customFieldValues = new HashMap<>();
    /** Field ids set on this object since it was loaded or last stored. */
    private final Set<String> modifiedFields = new LinkedHashSet<>();

    public IssueImpl() {
    }

    /** A copy of the other issue's values, with no field marked as modified. */
    IssueImpl(IssueImpl other) {
        id = other.id;
        key = other.key;
        projectId = other.projectId;
        issueType = other.issueType;
        summary = other.summary;
        description = other.description;
        reporter = other.reporter;
        assignee = other.assignee;
        status = other.status;
        resolution = other.resolution;
        created = other.created;
        resolutionDate = other.resolutionDate;
        originalEstimate = other.originalEstimate;
        estimate = other.estimate;
        timeSpent = other.timeSpent;
        customFieldValues.putAll(other.customFieldValues);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Long getProjectId() {
        return projectId;
    }

    @Override
    public IssueType getIssueType() {
        return issueType;
    }

    @Override
    public String getIssueTypeId() {
        return issueType == null ? null : issueType.getId();
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public ApplicationUser getReporter() {
        return reporter;
    }

    @Override
    public ApplicationUser getReporterUser() {
        return reporter;
    }

    @Override
    public ApplicationUser getAssignee() {
        return assignee;
    }

    @Override
    public ApplicationUser getAssigneeUser() {
        return assignee;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public Resolution getResolution() {
        return resolution;
    }

    @Override
    public Timestamp getCreated() {
        return created;
    }

    @Override
    public Timestamp getResolutionDate() {
        return resolutionDate;
    }

    @Override
    public Long getOriginalEstimate() {
        return originalEstimate;
    }

    @Override
    public Long getEstimate() {
        return estimate;
    }

    @Override
    public Long getTimeSpent() {
        return timeSpent;
    }

    @Override
    public Object getCustomFieldValue(CustomField customField) {
        // Only values set on this object or copied into it are found; Jira's IssueImpl loads a
        // value it does not yet hold through the custom field itself.
        return customFieldValues.get(customField.getId());
    }

    @Override
    public void setProjectId(Long projectId) {
        this.projectId = projectId;
        modifiedFields.add(IssueFieldConstants.PROJECT);
    }

    @Override
    public void setIssueType(IssueType issueType) {
        this.issueType = issueType;
        modifiedFields.add(IssueFieldConstants.ISSUE_TYPE);
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
        modifiedFields.add(IssueFieldConstants.SUMMARY);
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
        modifiedFields.add(IssueFieldConstants.DESCRIPTION);
    }

    @Override
    public void setReporter(ApplicationUser reporter) {
        this.reporter = reporter;
        modifiedFields.add(IssueFieldConstants.REPORTER);
    }

    @Override
    public void setAssignee(ApplicationUser assignee) {
        this.assignee = assignee;
        modifiedFields.add(IssueFieldConstants.ASSIGNEE);
    }

    @Override
    public void setStatus(Status status) {
        this.status = status;
        modifiedFields.add(IssueFieldConstants.STATUS);
    }

    /**
     * Only this setter and copyField change the resolution date; Jira's mutable issue also has a
     * setResolutionDate, which this class lacks.
     */
    @Override
    public void setResolution(Resolution resolution) {
        if (resolution == null) {
            resolutionDate = null;
        } else if (!resolution.equals(this.resolution) || resolutionDate == null) {
            resolutionDate = new Timestamp(System.currentTimeMillis());
        }
        this.resolution = resolution;
        modifiedFields.add(IssueFieldConstants.RESOLUTION);
    }

    @Override
    public void setOriginalEstimate(Long seconds) {
        this.originalEstimate = seconds;
        modifiedFields.add(IssueFieldConstants.TIME_ORIGINAL_ESTIMATE);
    }

    @Override
    public void setEstimate(Long seconds) {
        this.estimate = seconds;
        modifiedFields.add(IssueFieldConstants.TIME_ESTIMATE);
    }

    @Override
    public void setTimeSpent(Long seconds) {
        this.timeSpent = seconds;
        modifiedFields.add(IssueFieldConstants.TIME_SPENT);
    }

    @Override
    public void setCustomFieldValue(CustomField customField, Object value) {
        customFieldValues.put(customField.getId(), value);
        modifiedFields.add(customField.getId());
    }

    /** The value this issue holds for a custom field id ("customfield_N"), or null. */
    public Object getCustomFieldValue(String customFieldId) {
        return customFieldValues.get(customFieldId);
    }

    void setId(Long id) {
        this.id = id;
    }

    /**
     * Package-private, so only code in this package gives an issue its key and creation time; in
     * Jira, setKey and setCreated are public on the mutable issue.
     */
    void setKey(String key) {
        this.key = key;
    }

    void setCreated(Timestamp created) {
        this.created = created;
    }

    /**
     * Hands out the live set of field ids only; Jira's getModifiedFields gives a map from each
     * field id to its old and new value.
     */
    Set<String> getModifiedFieldIds() {
        return modifiedFields;
    }

    void resetModifiedFields() {
        modifiedFields.clear();
    }

    /**
     * Copies the field from the other issue onto this one (without marking it modified). Returns whether this issue's
     * value changed.
     */
    boolean copyField(IssueImpl from, String fieldId) {
        switch (fieldId) {
            case IssueFieldConstants.PROJECT:
                return changed(projectId, projectId = from.projectId);
            case IssueFieldConstants.ISSUE_TYPE:
                return changed(issueType, issueType = from.issueType);
            case IssueFieldConstants.SUMMARY:
                return changed(summary, summary = from.summary);
            case IssueFieldConstants.DESCRIPTION:
                return changed(description, description = from.description);
            case IssueFieldConstants.REPORTER:
                return changed(reporter, reporter = from.reporter);
            case IssueFieldConstants.ASSIGNEE:
                return changed(assignee, assignee = from.assignee);
            case IssueFieldConstants.STATUS:
                return changed(status, status = from.status);
            case IssueFieldConstants.RESOLUTION:
                boolean resolutionChanged = changed(resolution, resolution = from.resolution);
                resolutionDate = from.resolutionDate;
                return resolutionChanged;
            case IssueFieldConstants.TIME_ORIGINAL_ESTIMATE:
                return changed(originalEstimate, originalEstimate = from.originalEstimate);
            case IssueFieldConstants.TIME_ESTIMATE:
                return changed(estimate, estimate = from.estimate);
            case IssueFieldConstants.TIME_SPENT:
                return changed(timeSpent, timeSpent = from.timeSpent);
            default:
                Object oldValue = customFieldValues.get(fieldId);
                Object newValue = from.customFieldValues.get(fieldId);
                if (newValue instanceof java.util.Date && !(newValue instanceof Timestamp)) {
                    // stored as Jira's database hands dates back
                    newValue = new Timestamp(((java.util.Date) newValue).getTime());
                }
                customFieldValues.put(fieldId, newValue);
                return changed(oldValue, newValue);
        }
    }

    /** Dates compare by instant (a Timestamp and a Date of the same instant are the same value). */
    private static boolean changed(Object oldValue, Object newValue) {
        if (oldValue instanceof java.util.Date && newValue instanceof java.util.Date) {
            return ((java.util.Date) oldValue).getTime() != ((java.util.Date) newValue).getTime();
        }
        return !Objects.equals(oldValue, newValue);
    }

    @Override
    public String toString() {
        return key != null ? key : "new issue " + summary;
    }
}
