/*
 * Folds available minutes into half days of available days when an instance switches from hourly
 * to half-day periods, taking the same amount off used days.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
final class HourlyToHalfDailyUpdateStrategy implements AvailableTimeUpdateStrategy {

    private final UpdateParams updateParams;

    @Override public void update(UserVacationInstanceEntity vacationInstanceToUpdate) {
        replaceAvailableMinutesForHalfDays(vacationInstanceToUpdate);
    }

    private void replaceAvailableMinutesForHalfDays(UserVacationInstanceEntity vacationInstanceToUpdate) {
        BigDecimal availableDays = BigDecimal.valueOf(vacationInstanceToUpdate.getAvailableDays());
        BigDecimal usedDays = BigDecimal.valueOf(vacationInstanceToUpdate.getUsedDays());
        // A zero or negative divisor skips the conversion and avoids division by zero; minutes are
        // still cleared below.
        if (updateParams.getMinutesCountToChangeToHalfDays() > 0) {
            Integer availableMinutes = vacationInstanceToUpdate.getAvailableMinutes();
            BigDecimal halfDaysFromMinutes = BigDecimal.valueOf(
                    Math.floor(availableMinutes / updateParams.getMinutesCountToChangeToHalfDays()) * 0.5);
            availableDays = availableDays.add(halfDaysFromMinutes);
            usedDays = usedDays.subtract(halfDaysFromMinutes);
            // Used days are clamped at zero, so available may gain more than used lost.
            if (usedDays.compareTo(BigDecimal.ZERO) < 0) {
                usedDays = BigDecimal.ZERO;
            }
        }
        vacationInstanceToUpdate.setAvailableDays(availableDays.doubleValue());
        vacationInstanceToUpdate.setUsedDays(usedDays.doubleValue());
        // Reset in every case, including when no conversion ran.
        vacationInstanceToUpdate.setAvailableMinutes(0);
    }

}
