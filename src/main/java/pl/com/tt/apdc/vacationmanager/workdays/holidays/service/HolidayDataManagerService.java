/*
 * Persists holiday models through HolidayDataDAO and records each change in HolidayAuditLog. put
 * routes by id: a null id creates and any other id updates. create and update wrap the model in a
 * HolidayDataBean for the DAO, rebuild a model from the returned entity, and audit only when the
 * DAO returned an entity. A null entity becomes an empty Optional with no audit entry. delete
 * writes its audit entry before calling the DAO, so the entry exists even when the DAO reports
 * false.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.audit.HolidayAuditLog;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;

/** Service for persisting {@link HolidayDataModel} instances. */
@Named
public class HolidayDataManagerService {
    private final HolidayDataDAO holidayDataDAO;
    private final HolidayAuditLog holidayAuditLog;

    @Inject
    public HolidayDataManagerService(
            HolidayDataDAO holidayDataDAO,
            HolidayAuditLog holidayAuditLog) {
        this.holidayDataDAO = holidayDataDAO;
        this.holidayAuditLog = holidayAuditLog;
    }

    /** Create new or update existing {@link HolidayDataEntity} instance. */
    public Optional<HolidayDataModel> put(HolidayDataModel holidayDataModel) {
        // A null id marks a new holiday. HolidaySchemeManagerService.duplicate clears ids for
        // exactly this reason, so copies take the create path.
        if(holidayDataModel.getId() == null) {
            return create(holidayDataModel);
        } else {
            return update(holidayDataModel);
        }
    }

    /** Create new {@link HolidayDataEntity} instance. */
    public Optional<HolidayDataModel> create(HolidayDataModel holidayDataModel) {
        HolidayDataEntity createdEntity =  holidayDataDAO.create(new HolidayDataBean(holidayDataModel));
        if (createdEntity != null) {
            // The audit entry and the return value are built from the stored entity, not the
            // input, so they carry the id assigned on creation.
            HolidayDataModel createdHoliday = new HolidayDataModel.HolidayDataModelBuilder(createdEntity).build();
            holidayAuditLog.logHolidayAddedToScheme(createdHoliday);
            return Optional.ofNullable(createdHoliday);
        }

        return Optional.empty();
    }

    /** Update existing {@link HolidayDataEntity} instance. */
    public Optional<HolidayDataModel> update(HolidayDataModel holidayDataModel) {
        HolidayDataEntity updatedEntity =  holidayDataDAO.update(new HolidayDataBean(holidayDataModel));

        if (updatedEntity != null) {
            // As in create, the returned model reflects what the DAO stored, not what the caller
            // sent.
            HolidayDataModel updatedHoliday = new HolidayDataModel.HolidayDataModelBuilder(updatedEntity).build();
            holidayAuditLog.logHolidayUpdatedInScheme(updatedHoliday);
            return Optional.ofNullable(updatedHoliday);
        }

        return Optional.empty();
    }

    /** Delete existing {@link HolidayDataEntity} instance. */
    public boolean delete(HolidayDataModel holidayDataModel) {
        // The removal is logged before the DAO call and regardless of the boolean it returns.
        holidayAuditLog.logHolidayRemovedFromScheme(holidayDataModel);
        return holidayDataDAO.delete(holidayDataModel.getId());
    }
}
