/*
 * No-op strategy for any change away from DAILY; the instance's days and minutes stay as they are.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance;

import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

final class DailyToAnyOtherUpdateStrategy implements AvailableTimeUpdateStrategy {

    @Override public void update(UserVacationInstanceEntity vacationInstanceToUpdate) {
        // no underlying strategy
    }
}
