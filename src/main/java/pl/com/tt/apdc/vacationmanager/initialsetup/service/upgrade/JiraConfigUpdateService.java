/*
 * Runs versioned configuration update tasks, each once, and records in a Jira application property
 * the highest task version applied so far. initializeJiraConfigUpdateTaskVersion stamps that
 * property with the highest known version, so an install set up from scratch skips every existing
 * task. executeJiraConfigUpdateTasks does nothing until the saved configuration exists and is
 * done. After that it runs the tasks whose version is above the stored one, lowest first, and then
 * stores the highest of those versions.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.upgrade;

import com.atlassian.jira.config.properties.JiraProperties;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Named
public class JiraConfigUpdateService {

    private static final String LAST_JIRA_CONFIG_UPDATE_VERSION_KEY = "vacman";
    /**
     * Used when no version is stored and when the task list is empty.
     */
    private static final int INITIAL_JIRA_CONFIG_UPDATE_VERSION = 1;

    private final ConfigurationService configurationService;
    private final JiraProperties jiraProperties;
    private final List<JiraConfigUpdateTask> jiraConfigUpdateTasks;

    @Inject
    public JiraConfigUpdateService(ConfigurationService configurationService,
                                   @ComponentImport JiraProperties jiraProperties,
                                   List<JiraConfigUpdateTask> jiraConfigUpdateTasks) {
        this.configurationService = configurationService;
        this.jiraProperties = jiraProperties;
        this.jiraConfigUpdateTasks = jiraConfigUpdateTasks;
    }

    public void initializeJiraConfigUpdateTaskVersion() {
        // Tasks with versions 3 and 6 store 6 here, so a later executeJiraConfigUpdateTasks call
        // finds nothing above 6 and runs none of them.
        jiraProperties.setProperty(LAST_JIRA_CONFIG_UPDATE_VERSION_KEY, getHighestVersion(jiraConfigUpdateTasks));
    }

    private int getHighestVersion(List<JiraConfigUpdateTask> jiraConfigUpdateTasks) {
        return jiraConfigUpdateTasks.stream()
                .mapToInt(JiraConfigUpdateTask::getJiraConfigUpdateVersion)
                .max()
                .orElse(INITIAL_JIRA_CONFIG_UPDATE_VERSION);
    }

    public void executeJiraConfigUpdateTasks() {
        // Tasks assume the configuration exists and is done, so they are never run before the
        // initial setup completes.
        if(initialSetupIsNotDoneYet()) {
            return;
        }

        List<JiraConfigUpdateTask> tasksToExecute = getJiraConfigUpdateTasksThatHasNotBeenExecutedYet();
        // The property is rewritten only when something ran. If a task throws, forEach stops and
        // the version is not raised, so every task in this batch is offered again on the next
        // call.
        if(tasksToExecute.size() > 0) {
            tasksToExecute.forEach(JiraConfigUpdateTask::execute);
            increaseJiraConfigUpdateVersion(tasksToExecute);
        }
    }

    /**
     * Only versions strictly above the stored one pass. With 5 stored and tasks at 3, 6 and 7, the
     * result is [6, 7] in that order.
     */
    private List<JiraConfigUpdateTask> getJiraConfigUpdateTasksThatHasNotBeenExecutedYet() {
        int lastJiraConfigUpdateVersion = getLastJiraConfigUpdateVersion();
        return jiraConfigUpdateTasks.stream()
                .filter(task -> task.getJiraConfigUpdateVersion() > lastJiraConfigUpdateVersion)
                .sorted(Comparator.comparingInt(JiraConfigUpdateTask::getJiraConfigUpdateVersion))
                .collect(Collectors.toList());
    }

    private void increaseJiraConfigUpdateVersion(List<JiraConfigUpdateTask> tasks) {
        int newJiraConfigUpdateVersion = getHighestVersion(tasks);
        jiraProperties.setProperty(LAST_JIRA_CONFIG_UPDATE_VERSION_KEY, newJiraConfigUpdateVersion);
    }

    private int getLastJiraConfigUpdateVersion() {
        Integer lastJiraConfigUpdateVersion = jiraProperties.getInteger(LAST_JIRA_CONFIG_UPDATE_VERSION_KEY);
        // A missing property counts as version 1, so a task with version 1 is never picked up
        // here.
        if(lastJiraConfigUpdateVersion == null) {
            return INITIAL_JIRA_CONFIG_UPDATE_VERSION;
        } else {
            return lastJiraConfigUpdateVersion.intValue();
        }
    }

    private boolean initialSetupIsNotDoneYet() {
        ConfigurationModel configuration = configurationService.getConfiguration();
        return configuration == null || ! configuration.isDone();
    }

}
