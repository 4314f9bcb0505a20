/*
 * Turns the selected period of an approved vacation document into display strings. Start and end
 * are shown through DateConverter as a date for daily and half-daily periods, and as a date with
 * time for hourly ones. The period length comes from localized message keys through I18nHelper: a
 * day count for daily, a morning or afternoon label for half-daily, and hours and minutes for
 * hourly. Any other period type raises IllegalArgumentException.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDateTime;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;

@Named
public class VacationDocumentFieldFormatter {

    private final I18nHelper i18nHelper;

    @Inject
    public VacationDocumentFieldFormatter(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    /**
     * Start and end share getReadableDateTime, so both ends of a period use the same format,
     * chosen by the period's type.
     */
    public String getReadableStartDateTime(VacationDocumentApprovedModel vacationDocument) {
        return getReadableDateTime(vacationDocument.getSelectedPeriod().getType(),
                vacationDocument.getSelectedPeriod().getStartDateTime());
    }

    public String getReadableEndDateTime(VacationDocumentApprovedModel vacationDocument) {
        return getReadableDateTime(vacationDocument.getSelectedPeriod().getType(),
                vacationDocument.getSelectedPeriod().getEndDateTime());
    }

    /**
     * Returns date for DAILY and HALF DAILY and date with time for HOURLY
     */
    private String getReadableDateTime(PeriodType periodType, LocalDateTime dateTime) {
        // A null period type throws NullPointerException at this switch and never reaches the
        // default branch.
        switch (periodType) {
            case DAILY:
            case HALF_DAILY:
                // The time part is dropped, so whole-day and half-day periods show only their
                // date.
                return DateConverter.toString(dateTime.toLocalDate());
            case HOURLY:
                return DateConverter.toString(dateTime);
            default:
                throw new IllegalArgumentException("Invalid period type: " + periodType);
        }
    }

    public String getReadablePeriodTime(VacationDocumentApprovedModel vacationDocument) {
        // The period type selects which formatter builds the length text, mirroring the date
        // formatting choice above.
        switch (vacationDocument.getSelectedPeriod().getType()) {
            case DAILY:
                return getReadablePeriodTimeDaily(vacationDocument);
            case HALF_DAILY:
                return getReadablePeriodTimeHalfDaily(vacationDocument);
            case HOURLY:
                return getReadablePeriodTimeHourly(vacationDocument);
            default:
                throw new IllegalArgumentException("Invalid VacationDocument period type: " +
                        vacationDocument.getSelectedPeriod().getType());
        }
    }

    private String getReadablePeriodTimeDaily(VacationDocumentApprovedModel vacationDocument) {
        // The calculated day count is passed as the single argument of the localized message.
        return i18nHelper.getText("vacationmanager.vacation.document.field.formatter.period.days",
                vacationDocument.getCalculatedDays());
    }

    private String getReadablePeriodTimeHalfDaily(VacationDocumentApprovedModel vacationDocument) {
        // The cast relies on half-daily periods being SelectedPeriodHalfDailyModel; any other
        // class would throw ClassCastException. Every half-day type other than AM gets the PM
        // label.
        return ((SelectedPeriodHalfDailyModel) vacationDocument.getSelectedPeriod()).getHalfDayType() == HalfDayType.AM
                ? i18nHelper.getText("vacationmanager.vacation.document.field.formatter.period.half.day.am")
                : i18nHelper.getText("vacationmanager.vacation.document.field.formatter.period.half.day.pm");
    }

    private String getReadablePeriodTimeHourly(VacationDocumentApprovedModel vacationDocument) {
        // The minute total is split into whole hours and leftover minutes. For example, 135
        // minutes gives hours 2 and minutes 15, both passed to the message as strings.
        int minutesSum = vacationDocument.getCalculatedMinutes();
        int hours = minutesSum / 60;
        int minutes = minutesSum % 60;
        return i18nHelper.getText("vacationmanager.vacation.document.field.formatter.period.hourly.hours.minutes",
                Integer.toString(hours), Integer.toString(minutes));
    }
}
