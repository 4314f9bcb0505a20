/*
 * Parses an iCalendar file with Biweekly and flattens every event of every calendar found in it
 * into holiday models bound to one scheme. The forScheme factory fixes the scheme first, then
 * readFrom parses the file and hands each event to VEventToHolidaysMapper, which can yield several
 * days for one event.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service.importer;

import biweekly.Biweekly;
import biweekly.ICalendar;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;

@AllArgsConstructor(staticName = "forScheme")
class HolidayIcsReader {
    private final HolidaySchemeModel holidayScheme;

    List<HolidayDataModel> readFrom(File file) throws IOException {
        // all() returns each calendar found in the file, so a file holding several calendars
        // contributes the events of all of them.
        final List<ICalendar> iCalendars = Biweekly.parse(file).all();
        return iCalendars.stream()
                .flatMap(this::getHolidaysFromCalendar)
                .collect(Collectors.toList());
    }

    /**
     * A new mapper is built for each event and its day list is flattened, so one multi-day event
     * adds one holiday per covered day.
     */
    private Stream<HolidayDataModel> getHolidaysFromCalendar(ICalendar iCalendar) {
        return iCalendar.getEvents().stream()
                .map(vEvent -> new VEventToHolidaysMapper(vEvent, holidayScheme))
                .map(VEventToHolidaysMapper::getHolidays)
                .flatMap(Collection::stream);
    }

}
