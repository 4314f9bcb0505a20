/*
 * Creates a Jira workflow and workflow scheme from a bundled XML descriptor and a
 * WorkflowDefinition. createFromBuilder first ensures a "Resolved" resolution exists. It gives the
 * workflow and scheme names a numeric suffix when they are taken and writes the new names back
 * into the definition. It then loads the XML and maps each step to an existing status with the
 * same name, or creates the status from the bundled JSON info. Next it creates the workflow,
 * builds and saves the scheme, and assigns the workflow to each listed issue type. Per-run state
 * lives in the defaultResolution and workflowDefinition fields, which createFromBuilder sets
 * before step generation reads them. importAndCreateWorkflow therefore depends on an earlier
 * createFromBuilder call.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade;

import com.atlassian.jira.config.ResolutionManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.issue.status.category.StatusCategoryImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.AssignableWorkflowScheme;
import com.atlassian.jira.workflow.ConfigurableJiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.workflow.InvalidWorkflowDescriptorException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.WorkflowDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.file.JsonStatusFileReader;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.StatusInfo;

/**
 * WorkflowFacade locate all necessary operations needed to create workflow scheme.
 */

@Named
public class WorkflowFacade {

    private static final Logger log = LoggerFactory.getLogger(WorkflowFacade.class);

    /**
     * Step meta attribute key that holds the id of the status linked to the step.
     */
    private final String jiraStatusIdKey = "jira.status.id";
    /**
     * Icon given to every status that generateSteps creates.
     */
    private final String jiraIssueIconPath = "/images/icons/64jira.png";

    /**
     * Classpath resource; the leading slash makes getResourceAsStream resolve it from the
     * classpath root.
     */
    public static final String VACATION_MANAGER_WORKFLOW_XML_PATH = "/wfb/Vacation.xml";
    /**
     * Read by JsonStatusFileReader to get names, descriptions and category ids for statuses that
     * must be created.
     */
    public static final String VACATION_MANAGER_WORKFLOW_STATUSES_INFO_PATH = "/wfb/statuses.json";

    /**
     * Looked up first and created only when absent, so repeated runs reuse one resolution.
     */
    private final String defaultResolutionName = "Resolved";
    private final WorkflowManager workflowManager;
    private final WorkflowSchemeManager workflowSchemeManager;
    private final ResolutionManager resolutionManager;
    private final StatusManager statusManager;
    /**
     * Set at the start of each createFromBuilder run; checkScreenToStatusMapping reads its screen
     * mapping while steps are generated.
     */
    private WorkflowDefinition workflowDefinition;
    /**
     * Set at the start of each createFromBuilder run; setResolutionField writes its id into every
     * step's resolution post-functions.
     */
    Resolution defaultResolution;

    @Inject
    public WorkflowFacade(@ComponentImport WorkflowManager workflowManager,
                          @ComponentImport WorkflowSchemeManager workflowSchemeManager,
                          @ComponentImport StatusManager statusManager,
                          @ComponentImport ResolutionManager resolutionManager) {
        this.workflowManager = workflowManager;
        this.workflowSchemeManager = workflowSchemeManager;

        this.statusManager = statusManager;
        this.resolutionManager = resolutionManager;
    }

    /**
     * createFromBuilder fills name, description and default workflow on this builder before
     * build().
     */
    public AssignableWorkflowScheme.Builder getAssignableWorkflowSchemeBuilder() {
        return workflowSchemeManager.assignableBuilder();
    }

    /**
     * Create required all data based on workflowDefinition which you created
     *
     * @param user               logged user which create everything
     * @param workflowDefinition data definition for creating workflow scheme.
     * @return WorkflowDefinitionResult - most important data
     */
    public WorkflowDefinition.WorkflowDefinitionResult createFromBuilder(ApplicationUser user, WorkflowDefinition workflowDefinition) {
        // Must come before importAndCreateWorkflow, because generateSteps reads
        // defaultResolution's id for every step.
        defaultResolution = defineResolution(defaultResolutionName, "");
        // Stored so that checkScreenToStatusMapping, reached during step generation, can read the
        // screen mapping.
        this.workflowDefinition = workflowDefinition;
        WorkflowDefinition.WorkflowDefinitionResult result = workflowDefinition.new WorkflowDefinitionResult();

        // Rewrites the name inside the definition, so every later getImportedWorkflowName call
        // returns the free name.
        validateAndChangeIfNecessaryWorkflowName(workflowDefinition);
        List<Status> statuses = importAndCreateWorkflow(user, VACATION_MANAGER_WORKFLOW_XML_PATH,
                workflowDefinition.getImportedWorkflowName());
        // A null return means parsing, reading or descriptor validation failed; turning it into an
        // exception stops a scheme being built around a workflow that does not exist.
        if (statuses == null) {
            throw new IllegalStateException("Cannot import and create workflow ("
                    + workflowDefinition.getImportedWorkflowName() + ")");
        }

        validateAndChangeIfNecessaryWorkflowSchemeName(workflowDefinition);
        // The imported workflow is the default, so issue types not listed below also use it.
        AssignableWorkflowScheme aws = getAssignableWorkflowSchemeBuilder()
                .setName(workflowDefinition.getWorkflowSchemeName())
                .setDescription(workflowDefinition.getWorkflowSchemeDescription())
                .setDefaultWorkflow(workflowDefinition.getImportedWorkflowName())
                .build();

        // Reassigned because the assignments below need aws.getId(), which comes from the saved
        // scheme.
        aws = saveWorkflowScheme(aws);

        // Each issue type is assigned separately; a failed assignment is only logged, and the loop
        // continues.
        for (String id : workflowDefinition.getIssueTypesIds()) {
            assignWorkflowToSchemeAndIssueType(aws.getId(), workflowDefinition.getImportedWorkflowName(), id);
        }
        result.setAssignableWorkflowScheme(aws);
        result.setStatuses(statuses);
        return result;
    }

    /**
     * Example: if "Resolved" already exists, it is returned unchanged and the empty description is
     * not applied.
     */
    private Resolution defineResolution(String name, String description) {
        Resolution resolution = resolutionManager.getResolutionByName(name);
        if (resolution == null)
            resolution = resolutionManager.createResolution(name, description);
        return resolution;
    }

    /**
     * Suffix rule as in ScreenFacade, but the result is written back into the definition. Example:
     * "Vacation" taken makes the definition hold "Vacation_1".
     */
    private void validateAndChangeIfNecessaryWorkflowName(WorkflowDefinition workflowDefinition) {
        String unchangedName = workflowDefinition.getImportedWorkflowName();
        int i = 1;
        while (checkIfWorkflowNameExists(workflowDefinition.getImportedWorkflowName())) {
            workflowDefinition.setImportedWorkflowName(unchangedName.concat("_" + i));
            log.info("Workflow name '{}' already exists, adding suffix _{}", workflowDefinition.getImportedWorkflowName(), i);
            i++;
        }
    }

    /**
     * Same write-back suffix rule for the workflow scheme name.
     */
    private void validateAndChangeIfNecessaryWorkflowSchemeName(WorkflowDefinition workflowDefinition) {

        String unchangedName = workflowDefinition.getWorkflowSchemeName();
        int i = 1;
        while (checkIfWorkflowSchemeNameExists(workflowDefinition.getWorkflowSchemeName())) {
            workflowDefinition.setWorkflowSchemeName(unchangedName.concat("_" + i));
            log.info("Workflow Scheme name '{}' exists, adding suffix _{}", workflowDefinition.getWorkflowSchemeName(), i);
            i++;
        }
    }

    /**
     * @param name of workflow scheme
     * @return return true if workflow scheme name exists, otherwise false
     */
    public boolean checkIfWorkflowSchemeNameExists(String name) {
        return !(workflowSchemeManager.getSchemeObject(name) == null);
    }

    /**
     * @param assignableWorkflowScheme
     * @return created and saved assignableWorkflowScheme
     */
    public AssignableWorkflowScheme saveWorkflowScheme(AssignableWorkflowScheme assignableWorkflowScheme) {
        // When the name is taken, the existing scheme is returned instead of a new one. Inside
        // createFromBuilder the name has already been made free, so this path always creates.
        if (workflowSchemeManager.getSchemeObject(assignableWorkflowScheme.getName()) != null) {
            return workflowSchemeManager.getWorkflowSchemeObj(assignableWorkflowScheme.getName());
        }
        return workflowSchemeManager.createScheme(assignableWorkflowScheme);
    }

    /**
     * Assign selected workflow with selected scheme to selected issue type
     *
     * @param schemeId
     * @param workflowName
     * @param issueTypeId  issue type for which workflow will be assigned
     */
    public void assignWorkflowToSchemeAndIssueType(Long schemeId, String workflowName, String issueTypeId) {
        GenericValue schemeGV;
        try {
            // The scheme is fetched by id as a GenericValue. A GenericEntityException from either
            // call is logged and swallowed, so the caller never sees the failure.
            schemeGV = workflowSchemeManager.getScheme(schemeId);
            workflowSchemeManager.addWorkflowToScheme(schemeGV, workflowName, issueTypeId);
        } catch (GenericEntityException ex) {
            log.error("Cannot assign workflow ({}) to scheme ({}) and issue type ({})", workflowName, schemeId,
                    issueTypeId, ex);
        }
    }

    /**
     * Method which add scheme to project
     *
     * @param project
     * @param workflowScheme
     */
    public void addSchemeToProject(Project project, Scheme workflowScheme) {
        workflowSchemeManager.addSchemeToProject(project, workflowScheme);
    }

    /**
     * Import workflow XML and create its and check if mapping is correct
     *
     * @param applicationUser      who import workflow XML
     * @param workflowXmlFilePath  path from XML workflow file will be imported
     * @param importedWorkflowName name of imported workflow
     * @return statuses used by the workflow steps (existing or newly created), or null if the import failed
     */
    public List<Status> importAndCreateWorkflow(ApplicationUser applicationUser,
                                                String workflowXmlFilePath, String importedWorkflowName) {
        // Opened from the classpath on every call.
        InputStream is = getClass().getResourceAsStream(workflowXmlFilePath);

        WorkflowDescriptor workflowDescriptor;
        try {
            // The loader validates the descriptor against its DTD. Steps get their status ids and
            // resolution values before the descriptor is set on the workflow, so the created
            // workflow contains them.
            workflowDescriptor = WorkflowLoader.load(is);
            // Fetched once and reused for every step comparison.
            Collection<Status> existingStatuses = statusManager.getStatuses();
            // The status info map is read from the bundled JSON and keyed by step name.
            List<Status> statuses = generateSteps(workflowDescriptor.getSteps(), existingStatuses, getStatusInfoByStepName());

            ConfigurableJiraWorkflow configurableWorkflow =
                    new ConfigurableJiraWorkflow(importedWorkflowName, workflowManager);
            configurableWorkflow.setDescriptor(workflowDescriptor);

            // Called only after generateSteps has updated the descriptor, so status ids, screen
            // ids and resolution values are part of the created workflow.
            workflowManager.createWorkflow(applicationUser, configurableWorkflow);
            return statuses;
        } catch (SAXException | IOException | InvalidWorkflowDescriptorException ex) {
            log.error("Cannot import and create workflow ({})", importedWorkflowName, ex);
            return null;
        }
    }

    /**
     * Re-reads the JSON resource on each call and returns a map keyed by step name.
     */
    private Map<String, StatusInfo> getStatusInfoByStepName() {
        JsonStatusFileReader reader = new JsonStatusFileReader(VACATION_MANAGER_WORKFLOW_STATUSES_INFO_PATH);
        return reader.getStatusesInfoAsMap();
    }

    /**
     * @param name of workflow
     * @return return true if workflow name exists, otherwise false
     */
    public boolean checkIfWorkflowNameExists(String name) {
        return !(workflowManager.getWorkflow(name) == null);
    }

    /**
     * Generate steps based on exist statuses and status information
     *
     * @param steps
     * @param existingStatuses
     * @param statusInfoMap    status information property
     * @return statuses assigned to the steps, both existing and newly created ones
     */
    private List<Status> generateSteps(List<StepDescriptor> steps, Collection<Status> existingStatuses,
                                       Map<String, StatusInfo> statusInfoMap) {
        // Returned in step order, with one entry for each status linked to a step.
        List<Status> statuses = new LinkedList<>();
        boolean isExist = false;

        for (StepDescriptor sd : steps) {
            // Every existing status is compared with the step, with surrounding spaces trimmed and
            // case ignored. If two statuses both match, both are added to the list, and the step's
            // status id ends up as the last one matched.
            for (Status existingStatus : existingStatuses) {
                if (existingStatus.getName().trim().equalsIgnoreCase(sd.getName().trim())) {
                    isExist = true;
                    addStatusToStepDescriptor(sd, existingStatus);
                    statuses.add(existingStatus);
                }
            }
            // This lookup uses the step name exactly as written, with case and spaces included,
            // unlike the trimmed, case-insensitive match above.
            if (!isExist) {
                StatusInfo statusInfo = statusInfoMap.get(sd.getName());
                // The new status takes its name, description and category from the JSON info, with
                // the fixed icon path.
                Status status = statusManager.createStatus(statusInfo.getName(), statusInfo.getDescription(),
                        jiraIssueIconPath, getCategory(statusInfo.getStatusCategoryId()));
                addStatusToStepDescriptor(sd, status);
                statuses.add(status);
            }
            // Reset so that the next step starts unmatched.
            isExist = false;

            // Runs for every step, matched or newly created.
            setResolutionField(sd, defaultResolution.getId());
        }
        return statuses;
    }

    /**
     * Only the first action's unconditional result is inspected. Example: a post-function whose
     * "field.name" arg is "resolution" gets "field.value" set to the resolution id; other
     * post-functions are left unchanged.
     */
    private void setResolutionField(StepDescriptor sd, String resolutionId) {
        if (sd.getActions().size() > 0) {
            List postFunctions = ((ActionDescriptor) sd.getActions().get(0)).getUnconditionalResult().getPostFunctions();
            for (Object o : postFunctions) {
                FunctionDescriptor d = (FunctionDescriptor) o;
                String s = (String) d.getArgs().get("field.name");
                if (s != null && s.contains("resolution")) {
                    d.getArgs().put("field.value", resolutionId);
                }
            }
        }
    }

    /**
     * A null category id falls back to the default status category.
     */
    private StatusCategory getCategory(Long catId) {
        return (null == catId) ? StatusCategoryImpl.getDefault()
                : StatusCategoryImpl.findById(catId);
    }

    private StepDescriptor addStatusToStepDescriptor(StepDescriptor stepDescriptor, Status status) {

        // The step's meta attributes map is updated and then set back, so the status id key is
        // added to the step.
        Map metaAttrMap = stepDescriptor.getMetaAttributes();
        metaAttrMap.put(jiraStatusIdKey, status.getId());
        stepDescriptor.setMetaAttributes(metaAttrMap);

        // Each action of the step is also checked against the definition's screen mapping.
        for (Object ad : stepDescriptor.getActions()) {
            if (ad instanceof ActionDescriptor) {
                checkScreenToStatusMapping((ActionDescriptor) ad);
            }
        }
        return stepDescriptor;
    }


    /**
     * The mapping is keyed by transition name. Example: an action whose name is a key gets the
     * mapped value as its "jira.fieldscreen.id" meta attribute; other actions are left unchanged.
     */
    private ActionDescriptor checkScreenToStatusMapping(ActionDescriptor ad) {
        if (workflowDefinition.getScreenToStatusMapping().containsKey(ad.getName())) {
            Map metaAttrMap = ad.getMetaAttributes();
            metaAttrMap.put("jira.fieldscreen.id", workflowDefinition.getScreenToStatusMapping().get(ad.getName()));
            ad.setMetaAttributes(metaAttrMap);
        }
        return ad;
    }

    /**
     * Lookup by scheme name; checkIfWorkflowSchemeNameExists tests the same call for null.
     */
    public Scheme getWorkflowScheme(String schemeName) {
        return workflowSchemeManager.getSchemeObject(schemeName);
    }

    public Scheme getWorkflowScheme(Long schemeId) {
        return workflowSchemeManager.getSchemeObject(schemeId);
    }

}
