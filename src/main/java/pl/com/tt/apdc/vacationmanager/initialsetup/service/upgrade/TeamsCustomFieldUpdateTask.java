/*
 * Update step, version 6, that adds the Teams custom field to an install whose saved configuration
 * has none. It creates the field from the project's field definitions and inserts it into the
 * first tab of the view screen at the position the layout gives it. It then stores the field id in
 * the saved configuration and fills the Teams value on every issue with a reporter, using that
 * reporter's team memberships. Finally it pushes a reindex message to the logged-in user. If the
 * configuration already holds a Teams field, execute does nothing.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.upgrade;

import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.component.ComponentLocator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.CustomFieldFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.CustomFieldService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.ScreenService;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.IssueSearcher;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIssueService;

@Service
public class TeamsCustomFieldUpdateTask implements JiraConfigUpdateTask {

    private static final Logger log = LoggerFactory.getLogger(TeamsCustomFieldUpdateTask.class);

    /**
     * The update service runs this task only while the stored version is below 6, then stores 6 or
     * higher.
     */
    private static final int VERSION = 6;

    private final ConfigurationService configurationService;
    private final ConfigurationManagerService configurationManagerService;
    private final CustomFieldFacade customFieldFacade;
    private final CustomFieldService customFieldService;
    private final CustomFieldManager customFieldManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final FieldScreenManager fieldScreenManager;
    private final IssueSearcher issueSearcher;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final ScreenService screenService;
    private final VacationDocumentIssueService vacationDocumentIssueService;
    private final TeamService teamService;

    @Inject
    public TeamsCustomFieldUpdateTask(CustomFieldFacade customFieldFacade,
                                      CustomFieldService customFieldService,
                                      @ComponentImport CustomFieldManager customFieldManager,
                                      @ComponentImport FieldScreenSchemeManager fieldScreenSchemeManager,
                                      @ComponentImport FieldScreenManager fieldScreenManager,
                                      ConfigurationService configurationService,
                                      ConfigurationManagerService configurationManagerService,
                                      IssueSearcher issueSearcher,
                                      @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                                      ScreenService screenService,
                                      VacationDocumentIssueService vacationDocumentIssueService,
                                      TeamService teamService) {
        this.customFieldFacade = customFieldFacade;
        this.customFieldService = customFieldService;
        this.customFieldManager = customFieldManager;
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.fieldScreenManager = fieldScreenManager;
        this.configurationService = configurationService;
        this.configurationManagerService = configurationManagerService;
        this.issueSearcher = issueSearcher;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.screenService = screenService;
        this.vacationDocumentIssueService = vacationDocumentIssueService;
        this.teamService = teamService;
    }

    @Override
    public int getJiraConfigUpdateVersion() {
        return VERSION;
    }

    @Override
    public void execute() {
        // The check reads the saved configuration, so once the Teams id is stored, later calls
        // skip all three steps, including filling in issues.
        if (teamsCustomFieldIsMissingInJiraInstance()) {
            createTeamsCustomFieldAndUpdateScreens();
            assignTeamsToExistingIssues();
            // Pushed even when the search failed and no issue was updated.
            showReindexMessage(jiraAuthenticationContext.getLoggedInUser());
        }
    }

    private boolean teamsCustomFieldIsMissingInJiraInstance() {
        ConfigurationModel configuration = configurationService.getConfiguration();
        // The configuration is assumed non-null here; the update service returns early when it is
        // null or not done.
        return configuration.getField(VmField.TEAMS) == null;
    }

    private void createTeamsCustomFieldAndUpdateScreens() {
        log.info("start creating teams custom field");
        CustomFieldsDefinition.CustomFieldDefinition fieldDefinition = getTeamsCustomFieldDefinition();
        CustomField teamsCustomField = createTeamsCustomField(fieldDefinition).getCustomField();
        log.info("teams custom field created");
        addCreatedFieldsToScreens(teamsCustomField);
        log.info("teams custom field added to screen");
        // The id is saved only after the field is created and placed on the screen; until then the
        // configuration still reports the field as missing.
        addCreatedCustomFieldToConfiguration(teamsCustomField);
        log.info("teams custom field saved in configuration");
    }

    /**
     * The field definitions must contain a Teams entry; otherwise get() throws
     * NoSuchElementException and the task aborts before anything is created.
     */
    private CustomFieldsDefinition.CustomFieldDefinition getTeamsCustomFieldDefinition() {
        ConfigurationModel configuration = configurationService.getConfiguration();
        Project project = configuration.getProject();
        return customFieldService.getFieldDefinition(project)
                .getCustomFieldDefinitionList().stream()
                .filter(field -> field.getVmFieldType() == VmField.TEAMS)
                .findFirst().get();
    }

    private CustomFieldsDefinition.CustomFieldDefinition.CustomFieldResult createTeamsCustomField(CustomFieldsDefinition.CustomFieldDefinition teamsCustomFieldDefinition) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        Project project = configuration.getProject();
        return customFieldFacade.prepareCustomField(project, teamsCustomFieldDefinition);
    }

    /**
     * Builds a map from every defined field to its CustomField, which the screen layout needs in
     * order to work out where Teams goes.
     */
    private void addCreatedFieldsToScreens(CustomField teamsCustomField) {
        Map<VmField, CustomField> allCustomFields = new HashMap<>();
        ConfigurationModel configuration = configurationService.getConfiguration();
        Project project = configuration.getProject();
        customFieldService.getFieldDefinition(project)
                .getCustomFieldDefinitionList().stream()
                .map(CustomFieldsDefinition.CustomFieldDefinition::getVmFieldType)
                .filter(field -> field != VmField.TEAMS)
                .forEach(field -> {
                    Long fieldId = configuration.getFieldId(field);
                    CustomField customField = customFieldManager.getCustomFieldObject(fieldId);
                    allCustomFields.put(field, customField);
                });
        allCustomFields.put(VmField.TEAMS, teamsCustomField);
        assignTeamsCustomFieldToViewScreen(allCustomFields, teamsCustomField);
    }

    /**
     * Only the first tab of the view screen is ever changed.
     */
    private static final int SCREEN_FIRST_TAB_INDEX = 0;

    private void assignTeamsCustomFieldToViewScreen(Map<VmField, CustomField> customFieldsMap, CustomField teamsCustomField) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        Long fieldScreenSchemeId = configuration.getSchemeId(VmScheme.FIELD_SCREEN_SCHEME);
        FieldScreenScheme fieldScreenScheme = fieldScreenSchemeManager.getFieldScreenScheme(fieldScreenSchemeId);
        FieldScreen viewScreen = fieldScreenScheme.getFieldScreen(IssueOperations.VIEW_ISSUE_OPERATION);
        // The layout built from the full field map is turned into an ordered list of screen field
        // ids; the position of Teams in that list becomes its insertion index.
        List<String> viewScreenFields = screenService.getScreenFieldConfiguration(screenService.getCustomFieldsViewLayout(customFieldsMap));
        addFieldToScreenOnProperPosition(teamsCustomField, viewScreen, viewScreenFields);
        fieldScreenManager.updateFieldScreen(viewScreen);
    }

    private void addFieldToScreenOnProperPosition(CustomField teamsCustomField,
                                                  FieldScreen fieldScreen,
                                                  List<String> screenFieldIdsOrdered) {
        // With the ordered ids [a, b, teams, c], Teams is inserted at index 2 of the first tab. If
        // its id is not in the list, nothing is added, but the screen is still updated afterwards.
        for (int fieldIndex = 0; fieldIndex < screenFieldIdsOrdered.size(); fieldIndex++) {
            String screenFieldId = screenFieldIdsOrdered.get(fieldIndex);
            if (screenFieldId.equals(teamsCustomField.getId())) {
                fieldScreen.getTab(SCREEN_FIRST_TAB_INDEX).addFieldScreenLayoutItem(teamsCustomField.getId(), fieldIndex);
                break;
            }
        }
    }

    private void addCreatedCustomFieldToConfiguration(CustomField teamsCustomField) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        // Copies the current configuration into a bean and adds the Teams id to its field map. The
        // other fields keep their ids when the bean is stored.
        ConfigurationBean configurationBean = new ConfigurationBean(configuration);
        Map<VmField, Long> customFields = configurationBean.getFields();
        customFields.put(VmField.TEAMS, teamsCustomField.getIdAsLong());
        configurationBean.setFields(customFields);
        configurationManagerService.put(configurationBean);
    }

    private void assignTeamsToExistingIssues() {
        // Caches teams per reporter, so the team service is called once for each distinct
        // reporter: three issues by one reporter cost one lookup.
        Map<ApplicationUser, List<TeamModel>> teamsGroupedByUsers = new HashMap<>();
        for (Issue issue : getAllVacmanIssues()) {
            ApplicationUser reporter = issue.getReporter();
            if(!teamsGroupedByUsers.containsKey(reporter)) {
                teamsGroupedByUsers.put(reporter, teamService.getAllTeamsUserIsMemberOf(reporter));
            }
            // Every issue gets its reporter's team list, which may be empty when the reporter
            // belongs to no team.
            vacationDocumentIssueService.setTeams(issue, teamsGroupedByUsers.get(reporter));
        }
    }

    private List<Issue> getAllVacmanIssues() {
        try {
            // Issues without a reporter are dropped, so no null key ever enters the per-reporter
            // cache.
            return issueSearcher.getAll().stream()
                    .filter(issue -> issue.getReporter() != null)
                    .collect(Collectors.toList());
        } catch (SearchException e) {
            // A failed search is logged and treated as no issues, so the field and screen changes
            // stay in place while no issue gets a Teams value.
            log.error("cannot find VacMan issues", e);
            return Collections.emptyList();
        }
    }

    private void showReindexMessage(ApplicationUser user) {
        // The manager is looked up when the message is pushed instead of being injected. The
        // message key is shown to the given user, the one logged in when execute ran.
        ComponentLocator.getComponent(ReindexMessageManager.class)
                .pushMessage(user, "vacationmanager.name.plugin");
    }

}
