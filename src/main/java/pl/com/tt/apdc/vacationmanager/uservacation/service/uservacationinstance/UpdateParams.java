/*
 * Immutable, builder-made settings handed to the strategies: the direction for rounding half days,
 * plus minute counts for converting between minutes and days.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public final class UpdateParams {

    private final boolean changeAvailableHalfDaysToFullDays;
    private final int minutesCountToChangeToFullDays;
    private final int minutesCountToChangeToHalfDays;
    private final int minutesCountToGetFromHalfDays;

}
