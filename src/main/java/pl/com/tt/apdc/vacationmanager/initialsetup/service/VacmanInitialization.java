/*
 * Builds a full vacation-management setup in Jira in one pass. doInitialSetup first creates the
 * project. Each later step then takes what it needs from earlier results: the issue type and field
 * map feed the screens, and the created screens feed the workflow, while permissions and issue
 * security are both tied to the HR group. All results are folded into a ConfigurationBean and
 * stored. A reindex prompt, a recorded config-update task version and a job reload follow. If
 * project creation fails, nothing after it runs and a bean with done set to false is returned.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.component.ComponentLocator;

import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.initialsetup.exception.ProjectCreateException;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.ScreenDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.WorkflowDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.ProjectBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.upgrade.JiraConfigUpdateService;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;

@Named
public class VacmanInitialization {

    private static final Logger log = LoggerFactory.getLogger(VacmanInitialization.class);
    /**
     * One collaborator per area of Jira configuration, all set once in the constructor and shared
     * by every call to doInitialSetup.
     */
    private final ConfigurationBeanGenerator configurationBeanGenerator;
    private final JiraProjectService projectService;
    private final IssueTypeService issueTypeService;
    private final JiraConfigUpdateService jiraConfigUpdateService;
    private final CustomFieldService customFieldService;
    private final ScreenService screenService;
    private final WorkflowService workflowService;
    private final PermissionService permissionService;
    private final NotificationService notificationService;
    private final WorkdaysSchemeService workdaysSchemeService;
    private final ConfigurationManagerService configurationManagerService;
    private final SecurityService securityService;
    private final UserManager userManager;
    private final GroupManager groupManager;
    private final UserVacationJob userVacationJob;


    @Inject
    public VacmanInitialization(final ConfigurationBeanGenerator configurationBeanGenerator,
                                final JiraProjectService projectService,
                                final IssueTypeService issueTypeService,
                                final JiraConfigUpdateService jiraConfigUpdateService,
                                final CustomFieldService customFieldService,
                                final ScreenService screenService,
                                final WorkflowService workflowService,
                                final PermissionService permissionService,
                                final NotificationService notificationService,
                                final WorkdaysSchemeService workdaysSchemeService,
                                final ConfigurationManagerService configurationManagerService,
                                final SecurityService securityService,
                                @ComponentImport UserManager userManager,
                                @ComponentImport GroupManager groupManager, final UserVacationJob userVacationJob) {

        this.configurationBeanGenerator = configurationBeanGenerator;
        this.projectService = projectService;
        this.issueTypeService = issueTypeService;
        this.jiraConfigUpdateService = jiraConfigUpdateService;
        this.customFieldService = customFieldService;
        this.screenService = screenService;
        this.workflowService = workflowService;
        this.permissionService = permissionService;
        this.notificationService = notificationService;
        this.workdaysSchemeService = workdaysSchemeService;
        this.configurationManagerService = configurationManagerService;
        this.securityService = securityService;
        this.userManager = userManager;
        this.groupManager = groupManager;
        this.userVacationJob = userVacationJob;
    }

    /**
     * The step order is fixed by data flow: screens need the issue type and custom fields, and the
     * workflow needs the list of created screens. Only ProjectCreateException is caught here, so
     * an exception from any later step reaches the caller after the project already exists and
     * before anything is stored.
     */
    public ConfigurationBean doInitialSetup(final ProjectBean projectBean, final VacationTypeCreateBean vacationTypeCreateBean,
                                            final ApplicationUser user) {

        log.info("Stared creating Vacation Manager configuration");

        Project project;

        try {
            // The lead is stored in the bean as a username and resolved to an ApplicationUser
            // before the project is created.
            project = projectService.createProject(projectBean.getName(), projectBean.getKey(), projectBean.getDescription(),
                    userManager.getUserByName(projectBean.getLead()));
        } catch (ProjectCreateException pce) {

            log.error("Error creating Vacation Manager project: {}", pce, pce);
            pce.printStackTrace();

            // On this path nothing is passed to configurationManagerService; the caller only sees
            // the done flag set to false.
            ConfigurationBean emptyBean = new ConfigurationBean();
            emptyBean.setDone(false);

            return emptyBean;
        }

        // The HR group is looked up by name once and reused for both the permission and the
        // security configuration.
        Group groupHr = groupManager.getGroup(projectBean.getGroupHr());

        IssueTypeService.IssueTypeCreationResult issueTypeResult = issueTypeService.createIssueTypeConfiguration(project,
                vacationTypeCreateBean);

        CustomFieldsDefinition.CustomFieldsDefinitionResult customFieldsDefinitionResult = customFieldService.createCustomFieldConfiguration(project);

        Map<VmField, CustomFieldsDefinition.CustomFieldDefinition.CustomFieldResult> customFieldsResult = customFieldsDefinitionResult.getCustomFields();

        // The per-field results are reduced to a VmField to CustomField map for the screen step.
        // Keys come from a map, so they are unique, but Collectors.toMap throws if any result
        // holds a null custom field.
        Map<VmField, CustomField> customFields = customFieldsResult.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getCustomField()));

        ScreenDefinition.ScreenDescriptionResult screenDescriptionResult = screenService.createScreenConfiguration(project, issueTypeResult.getIssueType(),
                customFields);

        // The list of created screens is passed on as is; WorkflowService reads its element at
        // index 3.
        WorkflowDefinition.WorkflowDefinitionResult workflowResult = workflowService.createWorkflowConfiguration(project, issueTypeResult.getIssueType(),
                user, screenDescriptionResult.getCreatedScreens());

        permissionService.createPermissionConfiguration(project, groupHr);

        notificationService.createNotificationConfiguration(project);

        securityService.createSecurityConfiguration(project, groupHr);

        // The workdays schemes take nothing from the project and are created from scratch on every
        // run.
        WorkdaysSchemeService.WorkdaysSchemeResult workdaysSchemeResult = workdaysSchemeService.createWorkdaysSchemes();

        // The generator receives every step's result, so the stored bean can refer to everything
        // created above.
        ConfigurationBean configurationBean = configurationBeanGenerator.generate(project, projectBean, workflowResult,
                screenDescriptionResult, customFieldsDefinitionResult, issueTypeResult, workdaysSchemeResult);

        // The same bean that is stored is also the return value.
        configurationManagerService.put(configurationBean);

        showReindexMessage(user);

        // Records the update-task version at setup time; VacmanUpgrade later calls
        // executeJiraConfigUpdateTasks on this same service.
        jiraConfigUpdateService.initializeJiraConfigUpdateTaskVersion();

        userVacationJob.reloadJobRunner();

        log.info("Done creating Vacation Manager configuration");

        return configurationBean;
    }


    /**
     * ReindexMessageManager is fetched through ComponentLocator at call time rather than injected.
     * The second argument to pushMessage is an i18n key.
     */
    private void showReindexMessage(ApplicationUser user) {

        ReindexMessageManager reindexMessageManager = ComponentLocator.getComponent(ReindexMessageManager.class);
        reindexMessageManager.pushMessage(user, "vacationmanager.name.plugin");
    }
}
