/*
 * Turns a leftover half day of available days into available minutes when an instance switches
 * from half-day to hourly periods; used days are never touched.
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
final class HalfDailyToHourlyUpdateStrategy implements AvailableTimeUpdateStrategy {

    private final UpdateParams updateParams;

    @Override
    public void update(UserVacationInstanceEntity vacationInstanceToUpdate) {
        replaceAvailableHalfDaysForMinutes(vacationInstanceToUpdate);
    }

    private void replaceAvailableHalfDaysForMinutes(UserVacationInstanceEntity vacationInstanceToUpdate) {
        BigDecimal availableDays = BigDecimal.valueOf(vacationInstanceToUpdate.getAvailableDays());
        int availableMinutes = vacationInstanceToUpdate.getAvailableMinutes();
        // Example: 2.5 days and 100 minutes with minutesCountToGetFromHalfDays 240 become 2 days
        // and 340 minutes; whole-day balances pass through unchanged.
        if (DayUtils.containsHalfDay(availableDays)) {
            availableDays = availableDays.subtract(HALF_DAY);
            availableMinutes = availableMinutes + updateParams.getMinutesCountToGetFromHalfDays();
        }
        vacationInstanceToUpdate.setAvailableDays(availableDays.doubleValue());
        vacationInstanceToUpdate.setAvailableMinutes(availableMinutes);
    }

}
