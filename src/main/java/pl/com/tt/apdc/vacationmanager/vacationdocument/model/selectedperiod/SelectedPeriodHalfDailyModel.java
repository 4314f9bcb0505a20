/*
 * Models half a day as a four-hour window on one date. PM starts four hours after midnight, any
 * other half-day type starts at midnight, and the end is always the start plus four hours.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod;

import static pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType.PM;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType.HALF_DAILY;

import java.time.LocalDate;
import java.time.LocalDateTime;

import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

public class SelectedPeriodHalfDailyModel extends SelectedPeriodModel {

    private static final int HALF_DAY_HOURS_COUNT = 4;

    private final HalfDayType halfDayType;

    public SelectedPeriodHalfDailyModel(LocalDate date, HalfDayType halfDayType) {
        // For example, date D with PM gives a start of D 04:00 and an end of D 08:00. A null
        // halfDayType is not equal to PM, so it starts at midnight.
        super(date.atStartOfDay().plusHours(halfDayType == PM ? HALF_DAY_HOURS_COUNT : 0));
        this.halfDayType = halfDayType;
    }

    @Override
    public LocalDateTime getEndDateTime() {
        return getStartDateTime().plusHours(HALF_DAY_HOURS_COUNT);
    }

    @Override
    public PeriodType getType() {
        return HALF_DAILY;
    }

    public HalfDayType getHalfDayType() {
        return halfDayType;
    }

}
