/*
 * Models a whole-day period. The start is midnight of the start date, and the end is the end date
 * at the shared MAX_TIME constant, so the first and last dates both fall inside the period.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod;

import static pl.com.tt.apdc.vacationmanager.utils.TimeService.MAX_TIME;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType.DAILY;

import java.time.LocalDate;
import java.time.LocalDateTime;

import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

public class SelectedPeriodDailyModel extends SelectedPeriodModel {

    private final LocalDate endDate;

    public SelectedPeriodDailyModel(LocalDate startDate, LocalDate endDate) {
        // The base class keeps only the start date-time, so the end date is held here and becomes
        // a date-time each time getEndDateTime is called.
        super(startDate.atStartOfDay());
        this.endDate = endDate;
    }

    @Override
    public LocalDateTime getEndDateTime() {
        return endDate.atTime(MAX_TIME);
    }

    @Override
    public PeriodType getType() {
        return DAILY;
    }


}
