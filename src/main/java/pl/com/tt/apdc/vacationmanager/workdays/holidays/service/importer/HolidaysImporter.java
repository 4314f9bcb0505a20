/*
 * Imports holidays from an ICS file into a given scheme by reading them through HolidayIcsReader
 * and passing each one to HolidayDataManagerService.create. The same list that was created is
 * returned to the caller.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service.importer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataManagerService;

@Named
public class HolidaysImporter {

    private final HolidayDataManagerService holidayDataManagerService;

    @Inject
    public HolidaysImporter(HolidayDataManagerService holidayDataManagerService) {
        this.holidayDataManagerService = holidayDataManagerService;
    }

    public List<HolidayDataModel> importFromIcs(File file, HolidaySchemeModel holidayScheme) throws IOException {
        final List<HolidayDataModel> holidaysToImport = HolidayIcsReader.forScheme(holidayScheme).readFrom(file);
        // Holidays are created one by one in file order with no de-duplication, so overlapping
        // events produce repeated days. If a create call throws, the exception propagates and the
        // rest are not created.
        holidaysToImport.forEach(holidayDataManagerService::create);
        return holidaysToImport;
    }
}
