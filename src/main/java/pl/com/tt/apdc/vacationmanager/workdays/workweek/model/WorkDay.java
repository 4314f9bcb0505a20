/*
 * Immutable pair of a weekday and its work minutes, built by WorkweekSchemeModel.getWorkDay;
 * ConstructorProperties maps both properties to constructor arguments.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.model;

import java.beans.ConstructorProperties;
import java.time.DayOfWeek;

import lombok.Getter;

@Getter
public class WorkDay {

    private final DayOfWeek dayOfWeek;
    private final int workMinutes;

    @ConstructorProperties({"dayOfWeek", "workMinutes"})
    public WorkDay(final DayOfWeek dayOfWeek, final int minutes) {
        this.dayOfWeek = dayOfWeek;
        this.workMinutes = minutes;
    }
}
