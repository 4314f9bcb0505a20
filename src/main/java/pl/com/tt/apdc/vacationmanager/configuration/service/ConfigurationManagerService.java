/*
 * Saves and clears the plugin's stored configuration rows and returns the saved row as a
 * ConfigurationModel. put inserts a row when none exists and otherwise updates the first row the
 * DAO returns. Either way it writes a creation or an update entry to ConfigurationAuditLog. For an
 * update it reads the configuration through ConfigurationService before and after the write, so
 * the audit entry can compare both states. delete removes every row and reports whether there was
 * anything to remove.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.audit.ConfigurationAuditLog;
import pl.com.tt.apdc.vacationmanager.configuration.db.dao.ConfigurationDAO;
import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@ExportAsService
@Named
public class ConfigurationManagerService {

    private final ConfigurationDAO configurationDAO;
    private final ProjectManager projectManager;
    private final GroupManager groupManager;
    private final CustomFieldManager customFieldManager;
    private final HolidaySchemeService holidaySchemeService;
    private final WorkweekSchemeService workweekSchemeService;
    private final OptionsManager optionsManager;
    private final ConfigurationService configurationService;
    private final ConfigurationAuditLog configurationAuditLog;

    @Inject
    public ConfigurationManagerService(
            ConfigurationDAO configurationDAO,
            @ComponentImport ProjectManager projectManager,
            @ComponentImport GroupManager groupManager,
            @ComponentImport CustomFieldManager customFieldManager,
            HolidaySchemeService holidaySchemeService,
            WorkweekSchemeService workweekSchemeService,
            @ComponentImport OptionsManager optionsManager,
            ConfigurationService configurationService,
            ConfigurationAuditLog configurationAuditLog) {
        this.configurationDAO = configurationDAO;
        this.projectManager = projectManager;
        this.groupManager = groupManager;
        this.customFieldManager = customFieldManager;
        this.holidaySchemeService = holidaySchemeService;
        this.workweekSchemeService = workweekSchemeService;
        this.optionsManager = optionsManager;
        this.configurationService = configurationService;
        this.configurationAuditLog = configurationAuditLog;
    }

    /**
     * Creates or updates the configuration; the result is empty only when the DAO hands back a
     * null entity.
     */
    public Optional<ConfigurationModel> put(ConfigurationBean configurationBean) {
        ConfigurationEntity entity = null;

        ConfigurationEntity[] entities = configurationDAO.getAll();
        // An empty table means a first save, so the bean is inserted as given and logged as a
        // creation.
        if (entities.length <= 0) {
            entity = configurationDAO.create(configurationBean);
            configurationAuditLog.logConfigurationCreated(configurationBean);
        } else {
            ConfigurationBean updateBean = new ConfigurationBean(configurationBean);
            // The snapshot must be taken before the update, because ConfigurationService rereads
            // the store and a later read would give the new values, leaving the audit entry with
            // no visible change.
            ConfigurationBean oldConfig = new ConfigurationBean(configurationService.getConfiguration());
            // The id of the first stored row decides which row is overwritten, whatever id the
            // caller's bean carries; the id is set on updateBean, not on the argument.
            updateBean.setId(entities[0].getID());
            entity = configurationDAO.update(updateBean);
            ConfigurationBean newConfig = new ConfigurationBean(configurationService.getConfiguration());
            configurationAuditLog.logConfigurationUpdated(oldConfig, newConfig);
        }

        return Optional.ofNullable(entity)
                .map(ent -> ConfigurationModel.builder(
                        ent, projectManager, groupManager, customFieldManager,
                        holidaySchemeService, workweekSchemeService, optionsManager)
                        .done(true).build());
    }

    /**
     * Returns false when there are no rows; unlike ConfigurationRemoverService it writes no audit
     * entry and touches no other tables.
     */
    public boolean delete() {
        if (configurationDAO.getAll().length > 0) {
            configurationDAO.deleteAll();
            return true;
        }
        return false;
    }
}
