/*
 * Receives every CalculateLeaveHoursStrategy bean the container injects, including the daily and
 * hourly ones in this package, and passes the list to GenericStrategyFactory, typed by PeriodType.
 */
package pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateleavehoursstrategy;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.genericstrategyfactory.GenericStrategyFactory;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Named
public class CalculateLeaveHoursStrategyFactory extends GenericStrategyFactory<PeriodType, CalculateLeaveHoursStrategy> {

    @Inject
    public CalculateLeaveHoursStrategyFactory(List<CalculateLeaveHoursStrategy> strategyList) {
        super(strategyList);
    }

}
