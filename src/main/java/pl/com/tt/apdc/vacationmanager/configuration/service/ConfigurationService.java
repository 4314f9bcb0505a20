/*
 * Reads the stored configuration and wraps it in a ConfigurationModel together with Jira's
 * project, group, custom field and option managers and the holiday and workweek scheme services.
 * Only the first row the DAO returns is used. The model's done flag tells callers whether any row
 * exists. ConfigurationManagerService and ConfigurationValidationService both read the
 * configuration through this class.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.db.dao.ConfigurationDAO;
import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@ExportAsService
@Named
public class ConfigurationService {

    private final ConfigurationDAO configurationDAO;
    private final ProjectManager projectManager;
    private final GroupManager groupManager;
    private final CustomFieldManager customFieldManager;
    private final HolidaySchemeService holidaySchemeService;
    private final WorkweekSchemeService workweekSchemeService;
    private final OptionsManager optionsManager;

    @Inject
    public ConfigurationService(
            ConfigurationDAO configurationDAO,
            @ComponentImport ProjectManager projectManager,
            @ComponentImport GroupManager groupManager,
            @ComponentImport CustomFieldManager customFieldManager,
            HolidaySchemeService holidaySchemeService,
            WorkweekSchemeService workweekSchemeService,
            @ComponentImport OptionsManager optionsManager) {
        this.configurationDAO = configurationDAO;
        this.projectManager = projectManager;
        this.groupManager = groupManager;
        this.customFieldManager = customFieldManager;
        this.holidaySchemeService = holidaySchemeService;
        this.workweekSchemeService = workweekSchemeService;
        this.optionsManager = optionsManager;
    }

    /**
     * Each call queries the DAO and builds a fresh model; ConfigurationManagerService relies on
     * this to take snapshots before and after an update.
     */
    public ConfigurationModel getConfiguration() {
        ConfigurationEntity[] entities = configurationDAO.getAll();

        if (entities.length > 0) {
            return ConfigurationModel.builder(
                    entities[0], projectManager, groupManager, customFieldManager, holidaySchemeService, workweekSchemeService, optionsManager
            ).done(true).build();
        }

        // With no stored row a model is still built, without an entity and with done(false), so
        // callers test the flag rather than checking for null.
        return ConfigurationModel.builder(
                projectManager, groupManager, customFieldManager, holidaySchemeService, workweekSchemeService, optionsManager
        ).done(false).build();
    }
}
