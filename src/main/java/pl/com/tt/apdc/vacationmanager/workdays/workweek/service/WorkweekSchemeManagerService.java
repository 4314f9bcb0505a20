package pl.com.tt.apdc.vacationmanager.workdays.workweek.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import java.time.DayOfWeek;
import java.util.EnumMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.audit.WorkweekAuditLog;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

@ExportAsService
@Named
public class WorkweekSchemeManagerService {

    /** Minutes of a working day in a scheme created without minutes: 8 hours. */
    private static final int DEFAULT_WORK_DAY_MINUTES = 8 * 60;

    private final WorkweekSchemeDAO workweekSchemeDAO;
    private final VacmanUserService vacmanUserService;
    private final ConfigurationService configurationService;
    private final WorkweekAuditLog workweekAuditLog;

    @Inject
    public WorkweekSchemeManagerService(WorkweekSchemeDAO workweekSchemeDAO,
                                        VacmanUserService vacmanUserService,
                                        ConfigurationService configurationService,
                                        WorkweekAuditLog workweekAuditLog) {
        this.workweekSchemeDAO = workweekSchemeDAO;
        this.vacmanUserService = vacmanUserService;
        this.configurationService = configurationService;
        this.workweekAuditLog = workweekAuditLog;
    }

    /**
     * Create new workweek scheme. A bean without a type gets SAME_WORK_MINUTES_FOR_ALL_DAYS, and
     * one without minutes gets 480 minutes on the default workdays (Monday to Friday) and 0 on the
     * other days. The given bean is not changed.
     */
    public WorkweekSchemeModel create(WorkweekSchemeBean bean) {
        WorkweekSchemeBean schemeToCreate = new WorkweekSchemeBean();
        schemeToCreate.setName(bean.getName());
        schemeToCreate.setType(bean.getType() != null ? bean.getType() : WorkweekSchemeType.SAME_WORK_MINUTES_FOR_ALL_DAYS);
        schemeToCreate.setWorkweekMinutes(bean.getWorkweekMinutes() != null ? bean.getWorkweekMinutes() : getDefaultWorkweekMinutes());

        // The audit entry describes the scheme as returned by the DAO, with its generated id.
        WorkweekSchemeModel createdScheme = toModel(workweekSchemeDAO.create(schemeToCreate));
        workweekAuditLog.logWorkweekSchemeCreated(createdScheme);
        return createdScheme;
    }

    /**
     * Duplicate workweek scheme. The copy is built from the stored scheme, not the caller's
     * model, and only the name is replaced.
     */
    @Transactional
    public WorkweekSchemeModel duplicate(WorkweekSchemeModel model, String newName) {
        WorkweekSchemeBean copiedScheme = new WorkweekSchemeBean(workweekSchemeDAO.getById(model.getId()));
        copiedScheme.setId(null);
        copiedScheme.setName(newName);
        return create(copiedScheme);
    }

    /**
     * Update existing workweek scheme with all fields of the bean. Returns null, without an audit
     * entry, when no scheme has the bean's id. The DAO throws IllegalArgumentException for a
     * SAME_WORK_MINUTES_FOR_ALL_DAYS scheme whose working days differ.
     */
    public WorkweekSchemeModel update(WorkweekSchemeBean bean) {
        WorkweekSchemeEntity updatedEntity = workweekSchemeDAO.update(bean);
        if (updatedEntity == null) {
            return null;
        }
        WorkweekSchemeModel updatedScheme = toModel(updatedEntity);
        workweekAuditLog.logWorkweekSchemeUpdated(updatedScheme);
        return updatedScheme;
    }

    /**
     * Delete existing workweek scheme and reassign all its users to the default scheme. Returns
     * false, deleting nothing, when no default scheme is configured, when the scheme is the
     * default one, or when no scheme has the model's id.
     */
    @Transactional
    public boolean delete(WorkweekSchemeModel model) {
        WorkweekSchemeEntity schemeEntity = workweekSchemeDAO.getById(model.getId());
        WorkweekSchemeModel defaultScheme = configurationService.getConfiguration().getDefaultWorkweekScheme();
        if (defaultScheme == null) {
            return false;
        }
        // Users are moved to the default scheme before the scheme row is deleted, so no user is
        // left pointing at it.
        if (schemeEntity != null && schemeEntity.getID() != defaultScheme.getId()) {
            vacmanUserService.getByWorkweekScheme(model).forEach(
                    user -> vacmanUserService.update(
                            VacmanUserModel.builder(user).workweekScheme(defaultScheme).build()
                    )
            );

            workweekAuditLog.logWorkweekSchemeDeleted(model);
            return workweekSchemeDAO.delete(model.getId());
        }
        return false;
    }

    /**
     * Monday to Sunday after HolidaySchemeManagerService.DEFAULT_WORKDAYS: working days get
     * DEFAULT_WORK_DAY_MINUTES, the others 0.
     */
    private Map<DayOfWeek, Integer> getDefaultWorkweekMinutes() {
        Map<DayOfWeek, Integer> workweekMinutes = new EnumMap<>(DayOfWeek.class);
        for (DayOfWeek day : DayOfWeek.values()) {
            boolean workday = HolidaySchemeManagerService.DEFAULT_WORKDAYS[day.getValue() - 1];
            workweekMinutes.put(day, workday ? DEFAULT_WORK_DAY_MINUTES : 0);
        }
        return workweekMinutes;
    }

    private WorkweekSchemeModel toModel(WorkweekSchemeEntity entity) {
        return WorkweekSchemeModel.builder(new WorkweekSchemeBean(entity)).build();
    }
}
