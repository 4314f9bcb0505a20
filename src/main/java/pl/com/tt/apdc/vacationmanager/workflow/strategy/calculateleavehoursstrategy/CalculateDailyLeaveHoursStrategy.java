/*
 * Daily leave strategy: every work day in the period counts as taken in full. The per-date work
 * seconds passed in are returned as the leave seconds, in the same map instance rather than a
 * copy, so changing the result changes the input.
 */
package pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateleavehoursstrategy;

import java.time.LocalDate;
import java.util.Map;

import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class CalculateDailyLeaveHoursStrategy implements CalculateLeaveHoursStrategy {

    @Override
    public Map<LocalDate, Long> calculateLeaveHoursForEachDayInSeconds(VacationDocumentModel vacationDocumentModel, Map<LocalDate, Long> workDatesWithWorkHoursInSeconds) {
        return workDatesWithWorkHoursInSeconds;
    }

    @Override
    public PeriodType getType() {
        return PeriodType.DAILY;
    }
}
