/*
 * Builds and attaches the workflow for a new vacation project. Names for the scheme and imported
 * workflow are resolved from i18n keys, two of them with the project key substituted. A
 * WorkflowDefinition is bound to the issue type, and two names injected from properties are both
 * mapped to the fourth created screen. WorkflowFacade then creates the workflow as the given user,
 * and the resulting scheme is attached to the project.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import pl.com.tt.apdc.vacationmanager.initialsetup.facade.WorkflowFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.WorkflowDefinition;

@Named
public class WorkflowService {

    private static final Logger log = LoggerFactory.getLogger(WorkflowService.class);

    private final I18nHelper i18nHelper;

    /**
     * Filled from Spring property placeholders after construction, so these fields are not final.
     * They hold the status and step names the screen mapping is keyed on.
     */
    @Value("${vacationmanager.property.workflow.status.more.info}")
    private String workflowStatusMoreInfo;
    @Value("${vacationmanager.property.workflow.step.cancel.vacation}")
    private String workflowStepCancelVacation;

    private final WorkflowFacade workflowFacade;

    @Inject
    public WorkflowService(@ComponentImport final I18nHelper i18nHelper,
                           final WorkflowFacade workflowFacade) {

        this.i18nHelper = i18nHelper;
        this.workflowFacade = workflowFacade;
    }

    public WorkflowDefinition.WorkflowDefinitionResult createWorkflowConfiguration(final Project project, final IssueType issueType, final ApplicationUser user,
                                                                final List<FieldScreen> createdScreens ) {

        log.info("Started creating Workflow configuration");

        // The project key fills a placeholder in the message; for a key such as VAC, both the
        // scheme name and the imported workflow name include VAC.
        String workflowSchemeName = i18nHelper.getText("vacationmanager.initialsetup.workflow.scheme.name", project.getKey());
        String workflowSchemeDescription = i18nHelper.getText("vacationmanager.initialsetup.workflow.scheme.description");
        String importedWorkflowName = i18nHelper.getText("vacationmanager.initialsetup.workflow.imported.name", project.getKey());

        WorkflowDefinition workflowDefinition = new WorkflowDefinition(workflowSchemeName, workflowSchemeDescription, importedWorkflowName, createdScreens);
        workflowDefinition.addIssueTypeId(issueType.getId());

        // Index 3 is the fourth screen, so createdScreens must hold at least four entries,
        // otherwise get throws IndexOutOfBoundsException. Both names map to that same screen.
        workflowDefinition.addScreenToStatusMapping(workflowStatusMoreInfo, createdScreens.get(3).getId());
        workflowDefinition.addScreenToStatusMapping(workflowStepCancelVacation, createdScreens.get(3).getId());

        WorkflowDefinition.WorkflowDefinitionResult result = workflowFacade.createFromBuilder(user, workflowDefinition);

        // The scheme is fetched again by the id of the assignable scheme in the result, and that
        // fetched scheme is what gets attached to the project.
        workflowFacade.addSchemeToProject(project, workflowFacade.getWorkflowScheme(result.getAssignableWorkflowScheme().getId()));

        log.info("Done creating Workflow configuration");

        return result;
    }
}
