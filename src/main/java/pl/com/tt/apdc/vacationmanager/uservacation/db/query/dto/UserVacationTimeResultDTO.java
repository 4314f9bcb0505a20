package pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Immutable per-user totals, with getters, equals, hashCode and toString generated. Constructor
 * arguments follow field order, which differs from UserTimeQueryColumn's order.
 */
@Value
@AllArgsConstructor
public class UserVacationTimeResultDTO {

    private final Long userId;
    private final Double entitledDays;
    private final Double availableDays;
    private final Integer availableMinutes;
    private final Double carryOverDays;
    private final Integer carryOverMinutes;
    private final Double usedDays;
    private final Integer usedMinutes;
}
