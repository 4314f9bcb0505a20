/*
 * Defines how work time for a vacation document is turned into seconds. Each implementation
 * reports the VmWorklogHoursPerDayType it serves, so a factory can choose one by the configured
 * type.
 */
package pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateworktimestrategy;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmWorklogHoursPerDayType;
import pl.com.tt.apdc.vacationmanager.core.genericstrategyfactory.StrategyBase;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

public interface CalculateWorkTimeStrategy extends StrategyBase<VmWorklogHoursPerDayType> {

    /**
     * Returns the work seconds for each given date, keyed by that date.
     */
    Map<LocalDate, Long> calculateWorkTimeForDatesInSeconds(VacationDocumentModel vacationDocumentModel, List<LocalDate> dates);

    /**
     * Returns the total work seconds for the whole period the document selects.
     */
    long calculateWorkTimeSecondsInSelectedPeriod(VacationDocumentModel vacationDocumentModel);
}
