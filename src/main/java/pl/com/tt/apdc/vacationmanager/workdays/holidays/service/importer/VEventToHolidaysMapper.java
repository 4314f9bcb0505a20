/*
 * Expands one calendar event into one holiday model per day it covers. Every resulting model
 * shares the event summary as its description, the target scheme and one yearly flag. That flag is
 * set only for a yearly recurrence rule. Other recurrence frequencies are not expanded, and only
 * the event's own span of days is produced.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service.importer;

import biweekly.component.VEvent;
import biweekly.util.Frequency;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;

@AllArgsConstructor
class VEventToHolidaysMapper {

    private final VEvent vEvent;
    private final HolidaySchemeModel holidayScheme;

    List<HolidayDataModel> getHolidays() {
        // The yearly flag is computed once per event and copied onto every day it spans.
        final boolean isYearly = isEventYearlyRecurring();
        return getSpannedDays().stream()
                .map(day -> new HolidayDataModel.HolidayDataModelBuilder()
                        .setDescription(vEvent.getSummary().getValue())
                        .setDate(day)
                        .setYearly(isYearly)
                        .setHolidayScheme(holidayScheme)
                        .build())
                .collect(Collectors.toList());
    }

    private boolean isEventYearlyRecurring() {
        // Events without a recurrence rule are treated as one-time, which is why the null check
        // comes first.
        return vEvent.getRecurrenceRule() != null &&
                vEvent.getRecurrenceRule().getValue().getFrequency() == Frequency.YEARLY;
    }

    // The event's end date is exclusive; an event without one covers its start day only
    private List<LocalDate> getSpannedDays() {
        LocalDate startDate = DateConverter.toLocalDate(vEvent.getDateStart().getValue());
        // For example, an event starting on the 24th and ending on the 26th gives the 24th and
        // 25th. One without an end gives only the 24th.
        final LocalDate endDate = vEvent.getDateEnd() == null ? startDate.plusDays(1)
                : DateConverter.toLocalDate(vEvent.getDateEnd().getValue());
        final List<LocalDate> days = new ArrayList<>();
        // An end date on or before the start yields an empty list, so such an event imports no
        // holidays.
        while (startDate.isBefore(endDate)) {
            days.add(startDate);
            startDate = startDate.plusDays(1);
        }

        return days;
    }
}
