/*
 * Upgrade task, reporting version 4, that repairs the default workweek scheme id held in the
 * stored configuration. execute first looks the stored id up through the workweek scheme service.
 * Only when no scheme with that id exists does it pick the existing scheme with the lowest id and
 * save a copy of the configuration with that id as the default. If no workweek schemes exist at
 * all, nothing is saved and the dangling id stays as it was.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.upgrade;

import java.util.Comparator;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Named
public class DefaultWorkweekSchemeFixUpdateTask implements JiraConfigUpdateTask {

    private static final Logger log = LoggerFactory.getLogger(DefaultWorkweekSchemeFixUpdateTask.class);
    private static final int VERSION = 4;

    private final ConfigurationService configurationService;
    private final ConfigurationManagerService configurationManagerService;
    private final WorkweekSchemeService workweekSchemeService;

    @Inject
    public DefaultWorkweekSchemeFixUpdateTask(ConfigurationService configurationService,
            ConfigurationManagerService configurationManagerService, WorkweekSchemeService workweekSchemeService) {
        this.configurationService = configurationService;
        this.configurationManagerService = configurationManagerService;
        this.workweekSchemeService = workweekSchemeService;
    }

    @Override
    public int getJiraConfigUpdateVersion() {
        return VERSION;
    }

    @Override
    public void execute() {
        if (defaultWorkweekSchemeIdInConfigurationRefersToNotExistingWorkweekScheme()) {
            setDefaultWorkweekSchemeIdToExistingWorkweekScheme();
        }
    }

    private boolean defaultWorkweekSchemeIdInConfigurationRefersToNotExistingWorkweekScheme() {
        ConfigurationModel configuration = configurationService.getConfiguration();
        Integer defaultWorkweekSchemeId = configuration.getDefaultWorkweekSchemeId();
        // An empty Optional is the only signal of a dangling id; a null id is passed on as is, and
        // what it yields depends on the service.
        Optional<WorkweekSchemeModel> workweekScheme = workweekSchemeService.getById(defaultWorkweekSchemeId);
        return !workweekScheme.isPresent();
    }

    private void setDefaultWorkweekSchemeIdToExistingWorkweekScheme() {
        // Example: schemes with ids 7, 3 and 12 yield 3. An empty list gives no minimum, so
        // ifPresent skips the save.
        workweekSchemeService.getAll().stream()
                .min(Comparator.comparingInt(WorkweekSchemeModel::getId))
                .ifPresent(this::setWorkweekSchemeAsDefault);
    }

    private void setWorkweekSchemeAsDefault(WorkweekSchemeModel workweekScheme) {
        ConfigurationModel configuration = configurationService.getConfiguration();
        // Copies the current configuration into a bean, changes only the default workweek scheme
        // id, and puts the whole bean back through the manager service.
        ConfigurationBean configurationBean = new ConfigurationBean(configuration);
        configurationBean.setDefaultWorkweekSchemeId(workweekScheme.getId());
        configurationManagerService.put(configurationBean);
    }
}
