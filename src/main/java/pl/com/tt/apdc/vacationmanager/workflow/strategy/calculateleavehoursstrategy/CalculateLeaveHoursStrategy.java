/*
 * Contract for turning the work seconds of each work date in a document's period into the leave
 * seconds taken on that date. getType, inherited from StrategyBase, names the PeriodType each
 * implementation handles.
 */
package pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateleavehoursstrategy;

import java.time.LocalDate;
import java.util.Map;

import pl.com.tt.apdc.vacationmanager.core.genericstrategyfactory.StrategyBase;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

public interface CalculateLeaveHoursStrategy extends StrategyBase<PeriodType> {
    Map<LocalDate, Long> calculateLeaveHoursForEachDayInSeconds(VacationDocumentModel vacationDocumentModel, Map<LocalDate, Long> workDatesWithWorkHoursInSeconds);
}
