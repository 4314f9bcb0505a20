/*
 * Contract for adjusting a vacation instance's available and used time in place, plus the half-day
 * constant its implementations share.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance;

import java.math.BigDecimal;

import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

public interface AvailableTimeUpdateStrategy {

    BigDecimal HALF_DAY = BigDecimal.valueOf(0.5);

    void update(UserVacationInstanceEntity vacationInstanceToUpdate);
}
