/*
 * Spring factory that receives every CalculateWorkTimeStrategy bean and passes the list to
 * GenericStrategyFactory.
 */
package pl.com.tt.apdc.vacationmanager.workflow.strategy.calculateworktimestrategy;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmWorklogHoursPerDayType;
import pl.com.tt.apdc.vacationmanager.core.genericstrategyfactory.GenericStrategyFactory;

@Named
public class CalculateWorkTimeStrategyFactory extends GenericStrategyFactory<VmWorklogHoursPerDayType, CalculateWorkTimeStrategy> {

    @Inject
    public CalculateWorkTimeStrategyFactory(List<CalculateWorkTimeStrategy> strategyList) {
        // Spring fills this list with each CalculateWorkTimeStrategy bean in the container, and
        // the base class gets all of them.
        super(strategyList);
    }
}
