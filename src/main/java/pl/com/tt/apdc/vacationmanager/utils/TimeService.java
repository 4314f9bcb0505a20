package pl.com.tt.apdc.vacationmanager.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Named;

@Named
public class TimeService {

    /**
     * Nanoseconds are zero, so times within the last second of the day compare after MAX_TIME.
     */
    public static final LocalTime MAX_TIME = LocalTime.of(23, 59, 59, 0);

    /**
     * Negative when the date is already past; partial minutes are truncated.
     */
    public long getMinutesFromNowUntil(LocalDateTime date) {
        return ChronoUnit.MINUTES.between(getLocalDateTimeNow(), date);
    }

    public long getDaysFromNowUntil(LocalDate date) {
        return ChronoUnit.DAYS.between(getLocalDateNow(), date);
    }

    public long getDaysBetween(LocalDate startDate, LocalDate date) {
        return ChronoUnit.DAYS.between(startDate, date);
    }

    /**
     * The same day gives 1; an end one day before the start gives 0.
     */
    public long getDaysBetweenInclusive(LocalDate startDate, LocalDate endDate) {
       return ChronoUnit.DAYS.between(startDate, endDate) + 1;
    }

    public LocalDate getLocalDateNow() {
        return LocalDate.now();
    }

    public LocalDateTime getLocalDateTimeNow() {
        return LocalDateTime.now();
    }

    public long hoursToSeconds(double hours) {
        double minutes = hours * 60;
        double seconds = minutes * 60;
        // The cast truncates toward zero, e.g. 1.5 hours gives 5400 and 0.0001 hours gives 0.
        return (long) seconds;
    }

    public long minutesToSeconds(double minutes) {
        return (long) (minutes * 60);
    }

    /**
     * Counts calendar years touched, not elapsed years: the last day of one year to the first of
     * the next gives 2.
     */
    public long getNumberOfDifferentYearsBetween(LocalDate startDate, LocalDate endDate) {
        return endDate.getYear() - startDate.getYear() + 1;
    }

    public boolean isDateBetween(LocalDate date, LocalDate startDate, LocalDate endDate) {
        // Both ends are inclusive.
        return date.isAfter(startDate.minusDays(1)) && date.isBefore(endDate.plusDays(1));
    }

    /**
     * Returns list of {@code LocalDate} containing all dates between start and end dates (inclusive).
     *
     * @param start is first date in returned list
     * @param end is last date in returned list
     * @return list of {@code LocalDate} between start and end dates (inclusive).
     */
    public List<LocalDate> getListOfLocalDatesBetweenInclusive(LocalDate start, LocalDate end) {
        return getListOfDatesFrom(start, getDaysBetweenInclusive(start, end));
    }

    /**
     * Returns list of {@code LocalDate} containing all dates between start and day before end date (exclusive).
     *
     * @param start is first date in returned list
     * @param end is the date following the last date in returned list
     * @return list of {@code LocalDate} between start and end dates.
     */
    public List<LocalDate> getListOfLocalDatesBetween(LocalDate start, LocalDate end) {
        // The end date is excluded; equal dates give an empty list.
        return getListOfDatesFrom(start, getDaysBetween(start, end));
    }

    /**
     * Returns {@code LocalDate} items list starting with provided start date and containing datesCount elements.
     * Each date is moved forward starting with the first date and is equal to start date plus number of elements
     * added to list before.
     *
     * @param start is first date in returned list
     * @param datesCount is number of elements in returned list
     * @return list of {@code LocalDate} with length equal to given datesCount
     */
    public List<LocalDate> getListOfDatesFrom(LocalDate start, long datesCount) {
        // iterate is unbounded, so limit is what stops it. A negative count makes limit throw
        // IllegalArgumentException, which happens when the end is earlier than the start by more
        // than the inclusive or exclusive offset allows.
        return Stream.iterate(start, date -> date.plusDays(1))
            .limit(datesCount)
            .collect(Collectors.toList());
    }
}
