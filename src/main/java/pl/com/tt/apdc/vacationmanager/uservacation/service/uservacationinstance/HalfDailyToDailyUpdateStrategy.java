/*
 * Settles a half-day remainder of available days when an instance switches from half-day to
 * full-day periods, moving half a day between available and used.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.utils.DayUtils;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
final class HalfDailyToDailyUpdateStrategy implements AvailableTimeUpdateStrategy {

    private final UpdateParams updateParams;

    @Override public void update(UserVacationInstanceEntity vacationInstanceToUpdate) {
        BigDecimal usedDays = BigDecimal.valueOf(vacationInstanceToUpdate.getUsedDays());
        BigDecimal availableDays = BigDecimal.valueOf(vacationInstanceToUpdate.getAvailableDays());
        // Acts only when DayUtils finds a half-day part; the flag picks the direction, e.g.
        // available 3.5 and used 1.5 become 4 and 1 when true, or 3 and 2 when false.
        if (DayUtils.containsHalfDay(availableDays)) {
            if (updateParams.isChangeAvailableHalfDaysToFullDays()) {
                usedDays = usedDays.subtract(HALF_DAY);
                availableDays = availableDays.add(HALF_DAY);
            } else {
                usedDays = usedDays.add(HALF_DAY);
                availableDays = availableDays.subtract(HALF_DAY);
            }
        }

        // The sum of used and available days is unchanged, since the same half day was added to
        // one and taken from the other.
        vacationInstanceToUpdate.setAvailableDays(availableDays.doubleValue());
        vacationInstanceToUpdate.setUsedDays(usedDays.doubleValue());
    }

}
