/*
 * Creates, updates, duplicates and deletes holiday schemes, writing an audit entry for each. It
 * keeps dependent holidays and users consistent. duplicate reloads the source scheme and creates a
 * copy under the new name. It then re-creates each holiday with a cleared id so
 * HolidayDataManagerService.put takes the create path. delete refuses when no default scheme is
 * configured or when the target is the default. Otherwise it removes the scheme's holidays, moves
 * its users to the default scheme and only then deletes the scheme row. Both multi-step operations
 * carry ActiveObjects' @Transactional, so their writes run in one transaction.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.audit.HolidayAuditLog;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;

@ExportAsService
@Named
public class HolidaySchemeManagerService {

    /**Mon-Fri are true, Sat-Sun are false */
    public static final Boolean[] DEFAULT_WORKDAYS = new Boolean[]{true, true, true, true, true, false, false};

    private final HolidaySchemeDAO holidaySchemeDAO;
    private final VacmanUserService vacmanUserService;
    private final ConfigurationService configurationService;
    private final HolidayDataManagerService holidayDataManagerService;
    private final HolidayDataService holidayDataService;
    private final HolidayAuditLog holidayAuditLog;

    @Inject
    public HolidaySchemeManagerService(HolidaySchemeDAO holidaySchemeDAO,
                                       VacmanUserService vacmanUserService,
                                       ConfigurationService configurationService,
                                       HolidayDataManagerService holidayDataManagerService,
                                       HolidayDataService holidayDataService,
                                       HolidayAuditLog holidayAuditLog) {
        this.holidaySchemeDAO = holidaySchemeDAO;
        this.vacmanUserService = vacmanUserService;
        this.configurationService = configurationService;
        this.holidayDataManagerService = holidayDataManagerService;
        this.holidayDataService = holidayDataService;
        this.holidayAuditLog = holidayAuditLog;
    }

    /** Create new {@link HolidaySchemeModel} instance. */
    public HolidaySchemeModel create(HolidaySchemeModel model) {
        // The model is rebuilt from the entity the DAO returns, so the result and the audit entry
        // carry the generated id.
        HolidaySchemeModel createdScheme = HolidaySchemeModel.builder(holidaySchemeDAO.create(new HolidaySchemeBean(model))).build();
        holidayAuditLog.logHolidaySchemeCreated(createdScheme);
        return createdScheme;
    }

    /** Duplicate {@link HolidaySchemeModel} instance. */
    @Transactional
    public HolidaySchemeModel duplicate(HolidaySchemeModel model, String newName) {
        // The source is reloaded from the DAO; only the id of the passed model is used.
        HolidaySchemeModel sourceScheme = HolidaySchemeModel.builder(holidaySchemeDAO.getById(model.getId())).build();
        // The copy starts from the source's values and overrides only the name before being
        // persisted through create, which also audits it.
        HolidaySchemeModel newScheme = create(
                HolidaySchemeModel
                        .builder(sourceScheme)
                        .name(newName)
                        .build()
        );
        // Setting the id to null forces put to insert a new holiday instead of overwriting the
        // original, and the copy is re-pointed at the new scheme.
        holidayDataService.getAll(sourceScheme).forEach(
                holiday -> holidayDataManagerService.put(
                    new HolidayDataModel.HolidayDataModelBuilder(holiday)
                            .setId(null)
                            .setHolidayScheme(newScheme)
                            .build()
                )
        );

        // The duplication is logged only after all holidays are copied.
        holidayAuditLog.logHolidaySchemeDuplicated(sourceScheme, newScheme);
        return newScheme;
    }

    /** Update existing {@link HolidaySchemeModel} instance. */
    public HolidaySchemeModel update(HolidaySchemeModel model) {
        // The returned model comes from the entity the DAO returns after the update.
        HolidaySchemeModel updatedScheme = HolidaySchemeModel.builder(holidaySchemeDAO.update(new HolidaySchemeBean(model))).build();
        holidayAuditLog.logHolidaySchemeUpdated(updatedScheme);
        return updatedScheme;
    }

    /** Delete existing {@link HolidaySchemeModel} instance and reassign all impacted users to the default scheme. */
    @Transactional
    public Boolean delete(HolidaySchemeModel model) {
        // The stored entity is checked, so an id with no scheme falls through to false.
        HolidaySchemeEntity schemeEntity = holidaySchemeDAO.getById(model.getId());
        HolidaySchemeModel defaultScheme = configurationService.getConfiguration().getDefaultHolidayScheme();
        // Without a default scheme the users could not be reassigned, so nothing is changed.
        if(defaultScheme == null) return false;
        // Deleting the default scheme is refused, and false is returned with no changes.
        if(schemeEntity != null && schemeEntity.getID() != defaultScheme.getId()) {
            // Holidays go through HolidayDataManagerService so that each removal is audited.
            holidayDataService.getAll(model).forEach(
                    holiday -> holidayDataManagerService.delete(holiday)
            );
            // Users are moved to the default scheme before the scheme row goes, so none stays
            // pointing at a deleted scheme.
            vacmanUserService.getByHolidayScheme(model).forEach(
                    user -> vacmanUserService.update(
                            VacmanUserModel.builder(user).holidayScheme(defaultScheme).build()
                    )
            );

            holidayAuditLog.logHolidaySchemeDeleted(model);
            // The result reflects only the DAO delete of the scheme row; the holiday and user
            // steps above have already run.
            return holidaySchemeDAO.delete(model.getId());
        }
        return false;
    }
}
