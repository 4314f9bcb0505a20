/*
 * Builds template variables for documents whose selected period type is HOURLY. Start and end are
 * formatted with their times in DATE_TIME_PICKER style. The period text joins the start date-time
 * to the end time, and the length of leave is the period's stored minutes shown as a time label.
 * The time-to-start and time-to-end values count minutes from now to the exact moment. Their
 * labels count days to the calendar date, so value and label can differ in scale.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.impl;

import com.atlassian.jira.datetime.DateTimeStyle;
import com.google.common.collect.ImmutableMap;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.SharedExtractor;
import pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.VacationDocumentVariablesExtractor;
import pl.com.tt.apdc.vacationmanager.utils.MinutesSelectionUtils;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class HourlyVacationDocumentVariablesExtractor implements VacationDocumentVariablesExtractor {
    private final MinutesSelectionUtils minutesSelectionUtils;
    private final TimeService timeService;
    private final SharedExtractor sharedExtractor;

    @Inject
    public HourlyVacationDocumentVariablesExtractor(MinutesSelectionUtils minutesSelectionUtils,
                                                    TimeService timeService,
                                                    SharedExtractor sharedExtractor) {
        this.minutesSelectionUtils = minutesSelectionUtils;
        this.timeService = timeService;
        this.sharedExtractor = sharedExtractor;
    }

    /**
     * The value counts minutes to the end date-time, while the label counts days to the end date
     * through SharedExtractor. The two are measured separately.
     */
    @Override
    public Map<String, String> extractForUndergoingLeave(VacationDocumentModel vacationDocument) {
        SelectedPeriodHourlyModel hourlyPeriod = (SelectedPeriodHourlyModel) vacationDocument.getSelectedPeriod();
        LocalDateTime endDateTime = hourlyPeriod.getEndDateTime();
        LocalDate endDate = hourlyPeriod.getEndDate();
        long minutesToEnd = timeService.getMinutesFromNowUntil(endDateTime);
        return new ImmutableMap.Builder<String, String>()
                .putAll(extractStandard(vacationDocument))
                .put("timeToEndOfLeave", minutesSelectionUtils.getTimeLabelWithDays(minutesToEnd))
                .put("timeToEndOfLeaveLabel", sharedExtractor.extractFormattedLabelOfDaysCountFromLocalDate(endDate))
                .build();
    }

    /**
     * Mirrors the in-progress case, using the start date-time for the minutes and the start date
     * for the day label.
     */
    @Override
    public Map<String, String> extractForUpcomingLeave(VacationDocumentModel vacationDocument) {
        SelectedPeriodHourlyModel hourlyPeriod = (SelectedPeriodHourlyModel) vacationDocument.getSelectedPeriod();
        LocalDateTime startDateTime = hourlyPeriod.getStartDateTime();
        LocalDate startDate = hourlyPeriod.getStartDate();
        long minutesToStart = timeService.getMinutesFromNowUntil(startDateTime);
        return new ImmutableMap.Builder<String, String>()
                .putAll(extractStandard(vacationDocument))
                .put("timeToStartOfLeave", minutesSelectionUtils.getTimeLabelWithDays(minutesToStart))
                .put("timeToStartOfLeaveLabel", sharedExtractor.extractFormattedLabelOfDaysCountFromLocalDate(startDate))
                .build();
    }

    @Override
    public boolean accepts(VacationDocumentModel vacationDocument) {
        return vacationDocument.getSelectedPeriod().getType() == PeriodType.HOURLY;
    }

    /**
     * Casts to SelectedPeriodHourlyModel, as the other methods here do, to reach the times. The
     * end is formatted twice: with date and time for endDate, and in TIME style for periodTime, so
     * the period text shows the end only as a time of day.
     */
    private Map<String, String> extractStandard(VacationDocumentModel vacationDocument) {
        SelectedPeriodHourlyModel hourlyPeriod = (SelectedPeriodHourlyModel) vacationDocument.getSelectedPeriod();
        LocalDate startDate = hourlyPeriod.getStartDate();
        LocalDate endDate = hourlyPeriod.getEndDate();
        LocalTime startTime = hourlyPeriod.getStartTime();
        LocalTime endTime = hourlyPeriod.getEndTime();
        String formattedStartDate = sharedExtractor.extractFormattedDateWithStyle(startDate, startTime, DateTimeStyle.DATE_TIME_PICKER);
        String formattedEndDate = sharedExtractor.extractFormattedDateWithStyle(endDate, endTime, DateTimeStyle.DATE_TIME_PICKER);
        String formattedEndTime = sharedExtractor.extractFormattedDateWithStyle(endDate, endTime, DateTimeStyle.TIME);
        // The length comes from the minutes stored on the period, not from start and end times
        // computed here.
        int minutes = hourlyPeriod.getMinutes();
        return new ImmutableMap.Builder<String, String>()
                .put("startDate", formattedStartDate)
                .put("endDate", formattedEndDate)
                .put("periodTime", sharedExtractor.extractPeriodTime(formattedStartDate, formattedEndTime))
                .put("lengthOfLeave", minutesSelectionUtils.getTimeLabelWithDays(minutes))
                .build();
    }
}
