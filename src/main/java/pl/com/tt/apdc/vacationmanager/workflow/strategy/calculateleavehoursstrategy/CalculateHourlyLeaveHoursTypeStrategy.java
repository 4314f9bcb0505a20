/*
 * Hourly leave strategy: an hourly document covers a single work date, and the leave on that date
 * is the minutes chosen in the document rather than the date's scheduled work time. The input map
 * supplies only the date; its seconds value is discarded and a new map is returned, leaving the
 * input unchanged.
 */
package pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateleavehoursstrategy;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class CalculateHourlyLeaveHoursTypeStrategy implements CalculateLeaveHoursStrategy {
    private final TimeService timeService;

    @Inject
    public CalculateHourlyLeaveHoursTypeStrategy(TimeService timeService) {
        this.timeService = timeService;
    }

    /**
     * Any map size other than one, including an empty map, raises IllegalArgumentException. The
     * cast assumes the selected period is the hourly model; any other model throws
     * ClassCastException. Example: a one-entry map holding a full workday becomes a one-entry map
     * for the same date holding minutesToSeconds of the selected minutes.
     */
    @Override
    public Map<LocalDate, Long> calculateLeaveHoursForEachDayInSeconds(VacationDocumentModel vacationDocumentModel, Map<LocalDate, Long> workDatesWithWorkHoursInSeconds) {
        Set<LocalDate> dateSet = workDatesWithWorkHoursInSeconds.keySet();
        if (dateSet.size() != 1) {
            throw new IllegalArgumentException("Too many dates for " + getType().name() + " type - " + dateSet.size() + " elements");
        }
        Map<LocalDate, Long> newWorkDatesWithWorkHours = new HashMap<>();
        LocalDate date = dateSet.stream().findFirst().get();
        long leaveMinutes = ((SelectedPeriodHourlyModel) vacationDocumentModel.getSelectedPeriod()).getMinutes();
        newWorkDatesWithWorkHours.put(date, timeService.minutesToSeconds(leaveMinutes));
        return newWorkDatesWithWorkHours;
    }

    @Override
    public PeriodType getType() {
        return PeriodType.HOURLY;
    }
}
