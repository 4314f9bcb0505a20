/*
 * Wraps the holiday scheme DAO and turns its stored entities into models through
 * HolidaySchemeModel.builder. Listing and the name check both load every scheme from the DAO on
 * each call, and lookup by id turns a missing row into an empty Optional.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;

@ExportAsService
@Named
public class HolidaySchemeService {

    private final HolidaySchemeDAO holidaySchemeDAO;

    @Inject
    public HolidaySchemeService(HolidaySchemeDAO holidaySchemeDAO) {
        this.holidaySchemeDAO = holidaySchemeDAO;
    }

    public List<HolidaySchemeModel> getAll() {
        return Arrays.stream(holidaySchemeDAO.getAll())
                .map(entity -> HolidaySchemeModel.builder(entity).build())
                .collect(Collectors.toList());
    }

    public Optional<HolidaySchemeModel> getById(Integer id) {
        // A null from the DAO becomes an empty Optional, so callers never get a null model.
        return Optional.ofNullable(holidaySchemeDAO.getById(id))
                .map(entity -> HolidaySchemeModel.builder(entity).build());
    }

    /**
     * Only the stored name is trimmed before the case-insensitive compare, not the argument. For
     * example, a stored " Holidays " matches "holidays" but not " holidays ".
     */
    public boolean isAlreadyExistsWithName(String name) {
        return Arrays.stream(holidaySchemeDAO.getAll())
                .anyMatch(scheme -> scheme.getName().trim().compareToIgnoreCase(name) == 0);
    }
}
