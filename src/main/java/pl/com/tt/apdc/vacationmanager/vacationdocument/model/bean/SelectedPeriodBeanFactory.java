/*
 * Turns a selected-period model into the bean subclass that matches the model's type, casting the
 * model to the model class for that type. The bean then carries the period into XML output.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;

public class SelectedPeriodBeanFactory {

    private SelectedPeriodBeanFactory() {
    }

    public static SelectedPeriodBean createBean(SelectedPeriodModel selectedPeriod) {
        // A null model throws NullPointerException here, and so does a null type, since Java
        // cannot switch on a null enum.
        switch (selectedPeriod.getType()) {
            case DAILY:
                // If getType disagrees with the model's actual class, the cast throws
                // ClassCastException before any bean is built.
                return new SelectedPeriodDailyBean((SelectedPeriodDailyModel) selectedPeriod);
            case HALF_DAILY:
                return new SelectedPeriodHalfDailyBean((SelectedPeriodHalfDailyModel) selectedPeriod);
            case HOURLY:
                return new SelectedPeriodHourlyBean((SelectedPeriodHourlyModel) selectedPeriod);
            default:
                throw new IllegalArgumentException("Invalid period type: " + selectedPeriod.getType());
        }
    }

}
