package pl.com.tt.apdc.vacationmanager.meta.model;

import java.time.LocalDate;

import lombok.Value;

/**
 * A period's first and last day, both inclusive.
 */
@Value
public class PeriodDates {
    LocalDate startDate;
    LocalDate endDate;
}
