/*
 * Folds available minutes into whole available days when an instance switches from hourly to daily
 * periods, taking the same number of days off used days.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
final class HourlyToDailyUpdateStrategy implements AvailableTimeUpdateStrategy {

    private final UpdateParams updateParams;

    @Override
    public void update(UserVacationInstanceEntity vacationInstanceToUpdate) {
        replaceAvailableMinutesForFullDays(vacationInstanceToUpdate);
    }

    private void replaceAvailableMinutesForFullDays(UserVacationInstanceEntity vacationInstanceToUpdate) {
        BigDecimal availableDays = BigDecimal.valueOf(vacationInstanceToUpdate.getAvailableDays());
        BigDecimal usedDays = BigDecimal.valueOf(vacationInstanceToUpdate.getUsedDays());
        // A zero or negative divisor skips the conversion and avoids division by zero, but minutes
        // are still cleared below.
        if (updateParams.getMinutesCountToChangeToFullDays() > 0) {
            Integer availableMinutes = vacationInstanceToUpdate.getAvailableMinutes();
            // The division is integer division, so it already floors; 1000 minutes at 480 per day
            // gives 2 days, and the 40 minutes left over are lost when minutes are reset.
            BigDecimal daysFromMinutes = BigDecimal.valueOf(
                    (int) Math.floor(availableMinutes / updateParams.getMinutesCountToChangeToFullDays()));
            availableDays = availableDays.add(daysFromMinutes);
            usedDays = usedDays.subtract(daysFromMinutes);
            // Used days are clamped at zero, e.g. used 1 with 2 days converted becomes 0 while
            // available still gains 2, so the total can grow.
            if (usedDays.compareTo(BigDecimal.ZERO) < 0) {
                usedDays = BigDecimal.ZERO;
            }
        }
        vacationInstanceToUpdate.setAvailableDays(availableDays.doubleValue());
        vacationInstanceToUpdate.setUsedDays(usedDays.doubleValue());
        // Reset in every case, including when the divisor disabled the conversion.
        vacationInstanceToUpdate.setAvailableMinutes(0);
    }

}
