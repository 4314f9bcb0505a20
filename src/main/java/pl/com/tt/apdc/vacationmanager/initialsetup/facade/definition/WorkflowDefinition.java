/*
 * Describes one workflow scheme to set up: its name and description, the name of the workflow to
 * import, the issue type ids it applies to, the field screens involved and a map from names to
 * screen ids. Chainable setters build the scheme fields, while setScreens and the mapping methods
 * return nothing. The inner WorkflowDefinitionResult carries the resulting scheme and statuses.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition;

import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.AssignableWorkflowScheme;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WorkflowDefinition {

    private String workflowSchemeName;
    private String workflowSchemeDescription;
    private String importedWorkflowName;
    /**
     * Null until addIssueTypeId or setIssueTypesIds assigns it, and getIssueTypesIds returns it as
     * is, null included.
     */
    private List<String> issueTypesIds;
    private List<FieldScreen> screens;
    /**
     * Keyed by workflow action name, with at most one screen id per action. Adding the same action
     * again replaces the earlier id.
     */
    private Map<String, Long> screenToStatusMapping;

    public WorkflowDefinition(String workflowSchemeName, String workflowSchemeDescription, String importedWorkflowName, List<FieldScreen> screens) {
        this.workflowSchemeName = workflowSchemeName;
        this.workflowSchemeDescription = workflowSchemeDescription;
        this.importedWorkflowName = importedWorkflowName;
        this.screens = screens;
        // The mapping starts empty, while screens keep whatever the caller passes and issue type
        // ids stay null.
        this.screenToStatusMapping = new HashMap<>();
    }

    public String getWorkflowSchemeName() {
        return workflowSchemeName;
    }

    public WorkflowDefinition setWorkflowSchemeName(String workflowSchemeName) {
        this.workflowSchemeName = workflowSchemeName;
        return this;
    }

    public String getWorkflowSchemeDescription() {
        return workflowSchemeDescription;
    }

    public WorkflowDefinition setWorkflowSchemeDescription(String workflowSchemeDescription) {
        this.workflowSchemeDescription = workflowSchemeDescription;
        return this;
    }

    public String getImportedWorkflowName() {
        return importedWorkflowName;
    }

    public WorkflowDefinition setImportedWorkflowName(String importedWorkflowName) {
        this.importedWorkflowName = importedWorkflowName;
        return this;
    }

    public List<String> getIssueTypesIds() {
        return issueTypesIds;
    }

    public WorkflowDefinition setIssueTypesIds(List<String> issueTypesIds) {
        this.issueTypesIds = issueTypesIds;
        return this;
    }

    /**
     * Creates the list on first use, so ids added one by one accumulate; a later setIssueTypesIds
     * replaces them all.
     */
    public WorkflowDefinition addIssueTypeId(String id) {
        if (issueTypesIds == null) {
            issueTypesIds = new LinkedList<>();
        }
        this.issueTypesIds.add(id);
        return this;
    }

    public List<FieldScreen> getScreens() {
        return screens;
    }

    /**
     * Unlike the scheme setters, returns void and so ends a setter chain.
     */
    public void setScreens(List<FieldScreen> screens) {
        this.screens = screens;
    }

    public void addScreenToStatusMapping(String statusName, Long screenId){
        this.screenToStatusMapping.put(statusName, screenId);
    }

    /**
     * Removing a name with no entry leaves the map unchanged.
     */
    public void removeScreenToStatusMapping(String statusName){
        this.screenToStatusMapping.remove(statusName);
    }

    /**
     * Returns the live map, so edits by the caller change this definition.
     */
    public Map<String, Long> getScreenToStatusMapping() {
        return screenToStatusMapping;
    }

    /**
     * Inner class needing an enclosing WorkflowDefinition; both fields stay null until their
     * setters run.
     */
    public class WorkflowDefinitionResult{
        private AssignableWorkflowScheme assignableWorkflowScheme;
        private List<Status> statuses;

        public AssignableWorkflowScheme getAssignableWorkflowScheme() {
            return assignableWorkflowScheme;
        }

        public List<Status> getStatuses() {
            return statuses;
        }

        public void setAssignableWorkflowScheme(AssignableWorkflowScheme assignableWorkflowScheme) {
            this.assignableWorkflowScheme = assignableWorkflowScheme;
        }

        public void setStatuses(List<Status> statuses) {
            this.statuses = statuses;
        }
    }
}
