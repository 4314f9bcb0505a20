/*
 * Base type for selected periods. It stores only the start date-time and leaves the end and the
 * period type to each subclass. From those it derives the start date, the end date and a stream of
 * the covered calendar dates, so callers can handle every variant the same way.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod;

import java.beans.ConstructorProperties;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.stream.Stream;

import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

/**
 * Represents a selected time period, regardless of whether it is hourly, daily or half-daily. Each variant is
 * modelled by its own descendant class.
 */
public abstract class SelectedPeriodModel {

    private LocalDateTime startDateTime;

    public LocalDate getStartDate() {
        return getStartDateTime().toLocalDate();
    }

    public LocalDate getEndDate() {
        return getEndDateTime().toLocalDate();
    }

    public abstract LocalDateTime getEndDateTime();

    public abstract PeriodType getType();

    public Stream<LocalDate> datesStream() {
        LocalDate startDate = getStartDate();
        // Yields each calendar date from start to end inclusive, with the limit set to the day
        // difference plus one. Days 3 to 5 give three dates, and a same-day period gives one date.
        // An end one day before the start gives a limit of zero and an empty stream.
        return Stream.iterate(startDate, d -> d.plusDays(1))
                .limit(ChronoUnit.DAYS.between(startDate, getEndDate()) + 1);
    }

    public LocalDateTime getStartDateTime() {
        return startDateTime;
    }

    /**
     * ConstructorProperties names the single argument, so tools that use java.beans metadata can
     * map a startDateTime property onto this constructor.
     */
    @ConstructorProperties("startDateTime")
    public SelectedPeriodModel(LocalDateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

    protected void setStartDateTime(LocalDateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

}
