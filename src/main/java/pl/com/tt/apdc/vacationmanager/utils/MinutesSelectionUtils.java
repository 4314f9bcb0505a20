/*
 * Builds minute-based choices for time pickers and turns minute and day counts into localized
 * labels through the injected I18nHelper, either passing numbers as message arguments or appending
 * localized unit suffixes.
 */
package pl.com.tt.apdc.vacationmanager.utils;

import com.atlassian.jira.util.I18nHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class MinutesSelectionUtils {
    private static final int MINUTES_IN_FULL_DAY = 24 * 60;
    private static final int MINUTES_IN_TWELVE_HOURS = 12 * 60;
    private static final int DEFAULT_MINUTES_STEP = 30;
    private static final int MINUTES_IN_ONE_HOUR = 60;
    private final I18nHelper i18nHelper;

    @Inject
    public MinutesSelectionUtils(I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    public List<Integer> getMinutesOptionsForFullDayWithStep() {
        return getMinutesOptions(MINUTES_IN_FULL_DAY);
    }

    public List<Integer> getMinutesOptionsForTwelveHoursWithStep() {
        return getMinutesOptions(MINUTES_IN_TWELVE_HOURS);
    }

    /**
     * Both bounds are included: a full day gives 0, 30 and so on up to 1440, which is 49 options,
     * and twelve hours gives 25 options.
     */
    private List<Integer>  getMinutesOptions(int lastMinutesOption) {
        List<Integer> timeOptions = new ArrayList<>();
        int minutes;
        for(minutes = 0; minutes <= lastMinutesOption; minutes += DEFAULT_MINUTES_STEP) {
            timeOptions.add(minutes);
        }
        return timeOptions;
    }

    /**
     * Splits minutes into whole hours and a zero-padded remainder, so 90 passes 1 and 30 to the
     * message; negative input yields negative parts.
     */
    public String getTimeLabel(int minutes) {
        int fullHours = minutes / MINUTES_IN_ONE_HOUR;
        return i18nHelper.getText("vacationmanager.vacation.customfield.minutespicker.label",
            String.valueOf(fullHours),
            String.format("%02d", minutes - fullHours * MINUTES_IN_ONE_HOUR));
    }

    /**
     * The sign is dropped, then whole days, hours and minutes are taken off in turn, so 1530 gives
     * 1 day, 1 hour and 30 minutes. Zero parts are left out, so an input of zero returns an empty
     * string.
     */
    public String getTimeLabelWithDays(long minutes) {
        minutes = Math.abs(minutes);
        List<String> formattedTime = new ArrayList<>();
        String daysSignature = i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.days");
        String hoursSignature = i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.hours");
        String minutesSignature = i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.minutes");
        long days = minutes / MINUTES_IN_FULL_DAY;
        long hours = (minutes - days * MINUTES_IN_FULL_DAY) /MINUTES_IN_ONE_HOUR;
        long remainingMinutes = minutes - days * MINUTES_IN_FULL_DAY - hours * MINUTES_IN_ONE_HOUR ;
        if(days > 0) {
            formattedTime.add(days + daysSignature);
        }
        if(hours > 0) {
            formattedTime.add(hours + hoursSignature);
        }
        if(remainingMinutes > 0) {
            formattedTime.add(remainingMinutes + minutesSignature);
        }
        return String.join(" ", formattedTime);
    }

    /**
     * Zero and one get fixed labels; every other count, including negatives, goes through the
     * in-days message with the count as its argument.
     */
    public String getFormattedLabelOfDaysCount(long daysCount) {
        if(daysCount == 0) {
            return i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.today");
        }
        if(daysCount == 1) {
            return i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.tomorrow");
        }
        return i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.in.days", daysCount);
    }
}
