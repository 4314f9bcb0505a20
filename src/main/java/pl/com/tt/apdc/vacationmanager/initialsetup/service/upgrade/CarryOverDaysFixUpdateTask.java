/*
 * Upgrade task that reports 5 as its config update version and whose execute step asks the
 * recurring vacation type service to update recurring vacations for all instances.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.upgrade;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.uservacation.service.RecurringVacationTypeService;

/**
 * Updates recurring vacations for all instances
 */
@Named
public class CarryOverDaysFixUpdateTask implements JiraConfigUpdateTask {

    private static final Logger log = LoggerFactory.getLogger(CarryOverDaysFixUpdateTask.class);
    private static final int VERSION = 5;

    private final RecurringVacationTypeService recurringVacationTypeService;

    @Inject
    public CarryOverDaysFixUpdateTask(RecurringVacationTypeService recurringVacationTypeService) {
        this.recurringVacationTypeService = recurringVacationTypeService;
    }

    @Override
    public int getJiraConfigUpdateVersion() {
        return VERSION;
    }

    @Override
    public void execute() {
        // The task keeps no state of its own, so running it again simply repeats this one service
        // call.
        recurringVacationTypeService.updateRecurringVacationsForAllInstances();
    }
}
