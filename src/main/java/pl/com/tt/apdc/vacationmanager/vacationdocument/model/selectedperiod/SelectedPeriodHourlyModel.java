/*
 * Models a period that begins at any date-time and lasts a given number of minutes. The end is
 * computed from the start on each call instead of being stored.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod;

import static pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType.HOURLY;

import java.time.LocalDateTime;
import java.time.LocalTime;

import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

public class SelectedPeriodHourlyModel extends SelectedPeriodModel {

    private final int minutes;

    public SelectedPeriodHourlyModel(LocalDateTime startDateTime, int minutes) {
        super(startDateTime);
        this.minutes = minutes;
    }

    @Override
    public LocalDateTime getEndDateTime() {
        // For example, a start of 09:30 with 90 minutes ends at 11:00. Minutes that pass midnight
        // roll into the next date, which getEndDate and datesStream then report.
        return getStartDateTime().plusMinutes(minutes);
    }

    @Override
    public PeriodType getType() {
        return HOURLY;
    }

    public LocalTime getStartTime() {
        return getStartDateTime().toLocalTime();
    }

    public LocalTime getEndTime() {
        return getEndDateTime().toLocalTime();
    }

    public int getMinutes() {
        return minutes;
    }

}
