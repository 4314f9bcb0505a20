/*
 * Turns vacation dates, times and day counts into display strings, and is shared by the
 * period-type extractors. Dates pass through DateConverter to java.util.Date, because Jira's
 * DateTimeFormatter formats Date values. The formatter's style picks the pattern. Day-count labels
 * come from TimeService's count from now, handed to MinutesSelectionUtils. The class keeps only
 * its injected collaborators and no per-call state, so a single instance can serve every
 * extractor.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning;

import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.MinutesSelectionUtils;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;

@Named
public class SharedExtractor {
    private final DateTimeFormatter dateTimeFormatter;
    private final MinutesSelectionUtils minutesSelectionUtils;
    private final TimeService timeService;
    private final I18nHelper i18nHelper;

    @Inject
    public SharedExtractor(@ComponentImport DateTimeFormatter dateTimeFormatter,
                           MinutesSelectionUtils minutesSelectionUtils, TimeService timeService,
                           @ComponentImport I18nHelper i18nHelper) {
        this.dateTimeFormatter = dateTimeFormatter;
        this.minutesSelectionUtils = minutesSelectionUtils;
        this.timeService = timeService;
        this.i18nHelper = i18nHelper;
    }

    /**
     * The style decides the output form; the daily and half-daily extractors pass DATE_PICKER
     * here.
     */
    public String extractDateWithStyle(LocalDate date, DateTimeStyle style) {
        return dateTimeFormatter.withStyle(style).format(DateConverter.toDate(date));
    }

    /**
     * Date and time are merged into one Date before formatting. With the TIME style only the clock
     * part is shown, which lets the hourly extractor print an end time on its own.
     */
    public String extractFormattedDateWithStyle(LocalDate date, LocalTime time, DateTimeStyle style) {
        return dateTimeFormatter.withStyle(style).format(DateConverter.toDate(date, time));
    }

    /**
     * Counts days from now until the given date, then formats that count as a label. The count is
     * taken afresh on each call, so it follows the current moment.
     */
    public String extractFormattedLabelOfDaysCountFromLocalDate(LocalDate date) {
        return minutesSelectionUtils.getFormattedLabelOfDaysCount(timeService.getDaysFromNowUntil(date));
    }

    /**
     * Joins start, the translated separator and end with single spaces. For example, "A" and "B"
     * with separator "to" give "A to B".
     */
    public String extractPeriodTime(String formattedStartDate, String formattedEndDate) {
        List<String> formattedPeriodType = new ArrayList<>();
        String periodTimeSeparator = i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.period.time.separator");
        formattedPeriodType.add(formattedStartDate);
        formattedPeriodType.add(periodTimeSeparator);
        formattedPeriodType.add(formattedEndDate);
        return String.join(" ", formattedPeriodType);
    }
}
