/*
 * Describes a repeating period of a fixed number of months anchored on a start date, and finds
 * which period contains a given date. getPeriodStartDate walks period starts outward from the
 * anchor's month and day in the date's year until one contains the date, using
 * isDateInPeriodStartingAt as the test. getPeriodEndDate and getPeriodDates build on that start.
 * Only the MONTHS type is handled.
 */
package pl.com.tt.apdc.vacationmanager.meta.model;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

public class PeriodDefinitionModel {
    private PeriodDefinitionValueType type;
    private Integer value;
    /**
     * Anchor of the period grid. Its year is replaced by the queried date's year, and its day of
     * month fixes the boundary day of every period.
     */
    private LocalDate startDate;

    public PeriodDefinitionModel() {
    }

    public PeriodDefinitionModel(PeriodDefinitionValueType type, Integer value, LocalDate startDate) {
        this.type = type;
        this.value = value;
        this.startDate = startDate;
    }

    public PeriodDefinitionModel(PeriodDefinitionEntity entity) {
        this.type = entity.getType();
        this.value = entity.getValue();
        this.startDate = DateConverter.toLocalDate(entity.getStartDate());
    }

    public PeriodDefinitionValueType getType() {
        return type;
    }

    public void setType(PeriodDefinitionValueType type) {
        this.type = type;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer periodValue) {
        this.value = periodValue;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    /**
     * Throws for any type other than MONTHS, including null, because the start is computed first.
     */
    public PeriodDates getPeriodDates(LocalDate date) {
        return new PeriodDates(
                getPeriodStartDate(date),
                getPeriodEndDate(date)
        );
    }

    public LocalDate getPeriodStartDate(LocalDate date) {
        if (type == PeriodDefinitionValueType.MONTHS) {
            // date used as parameter can be in the past or future relative to the period start in its year
            LocalDate periodStartDateForGivenYear = startDate.withYear(date.getYear());
            // The direction is picked once: a date before this year's anchor is searched
            // backwards, and any other date is searched forwards.
            boolean shouldMoveStartOfPeriodToPast = date.isBefore(periodStartDateForGivenYear);

            LocalDate periodStartDate = periodStartDateForGivenYear;
            int monthsToMove = value;
            // Each candidate is recomputed from the anchor rather than from the previous
            // candidate, so clamping to a short month does not drift. value must be positive or
            // the search never moves. Example: anchor 2020-01-31, value 3 and date 2023-05-10
            // first test 2023-01-31, which ends before 2023-04-30, then 2023-04-30, which ends
            // before 2023-07-31, and return it.
            while (!isDateInPeriodStartingAt(date, periodStartDate)) {
                if (shouldMoveStartOfPeriodToPast) {
                    periodStartDate = periodStartDateForGivenYear.minusMonths(monthsToMove);
                } else {
                    periodStartDate = periodStartDateForGivenYear.plusMonths(monthsToMove);
                }
                monthsToMove += value;
            }
            return periodStartDate;
        } else {
            throw new IllegalStateException("unsupported period definition value type: " + type);
        }
    }

    /**
     * The interval is half-open: the start is in the period, and the next start (start plus value
     * months, on startDate's day clamped to the month length) already belongs to the next one.
     */
    private boolean isDateInPeriodStartingAt(LocalDate date, LocalDate periodStartDate) {
        LocalDate endDate = periodStartDate.plusMonths(value);
        endDate = endDate.withDayOfMonth(Math.min(startDate.getDayOfMonth(), endDate.lengthOfMonth()));
        return date.compareTo(periodStartDate) >= 0 && date.compareTo(endDate) < 0;
    }

    /**
     * Returns the last day inside the period, one day before the next start, or null for a type
     * other than MONTHS. For the example above it gives 2023-07-30.
     */
    public LocalDate getPeriodEndDate(LocalDate date) {
        LocalDate outDate = null;
        if (type == PeriodDefinitionValueType.MONTHS) {
            LocalDate periodStart = getPeriodStartDate(date);
            LocalDate periodEnd = periodStart.plusMonths(value);
            int maxDay = periodEnd.lengthOfMonth();
            int endDay = startDate.getDayOfMonth();
            if (endDay > maxDay) {
                endDay = maxDay;
            }
            periodEnd = LocalDate.of(periodEnd.getYear(), periodEnd.getMonth(), endDay);
            periodEnd = periodEnd.minusDays(1L);
            outDate = periodEnd;
        }
        return outDate;
    }
}
