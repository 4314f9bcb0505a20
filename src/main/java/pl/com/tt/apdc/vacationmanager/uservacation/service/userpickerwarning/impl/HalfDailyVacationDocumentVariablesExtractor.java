/*
 * Builds template variables for documents whose selected period type is HALF_DAILY. The common
 * part formats both dates in DATE_PICKER style. The period text is the start date followed by the
 * translated AM or PM text, and the length of leave is that same half-day text rather than a
 * count. Leave in progress shows the translated "today" text for both time-to-end values. Upcoming
 * leave shows the day count to the start date and its label.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.impl;

import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.common.collect.ImmutableMap;

import java.time.LocalDate;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.SharedExtractor;
import pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.VacationDocumentVariablesExtractor;
import pl.com.tt.apdc.vacationmanager.utils.MinutesSelectionUtils;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class HalfDailyVacationDocumentVariablesExtractor implements VacationDocumentVariablesExtractor {
    private final I18nHelper i18nHelper;
    private final MinutesSelectionUtils minutesSelectionUtils;
    private final TimeService timeService;
    private final SharedExtractor sharedExtractor;

    @Inject
    public HalfDailyVacationDocumentVariablesExtractor(@ComponentImport I18nHelper i18nHelper,
                                                       MinutesSelectionUtils minutesSelectionUtils, TimeService timeService,
                                                       SharedExtractor sharedExtractor) {
        this.i18nHelper = i18nHelper;
        this.minutesSelectionUtils = minutesSelectionUtils;
        this.timeService = timeService;
        this.sharedExtractor = sharedExtractor;
    }

    /**
     * No time is computed for leave in progress; value and label both get the same translated
     * text.
     */
    @Override
    public Map<String, String> extractForUndergoingLeave(VacationDocumentModel vacationDocument) {
        String todaySignature = i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.today");
        return new ImmutableMap.Builder<String, String>()
                .putAll(extractStandard(vacationDocument))
                .put("timeToEndOfLeave", todaySignature)
                .put("timeToEndOfLeaveLabel", todaySignature)
                .build();
    }

    /**
     * Unlike the daily extractor, the value here is the bare number with no days word. For
     * example, 3 days ahead gives "3", and only the label uses MinutesSelectionUtils.
     */
    @Override
    public Map<String, String> extractForUpcomingLeave(VacationDocumentModel vacationDocument) {
        LocalDate startDate = vacationDocument.getSelectedPeriod().getStartDate();
        long timeToStartOfLeave = timeService.getDaysFromNowUntil(startDate);
        return new ImmutableMap.Builder<String, String>()
                .putAll(extractStandard(vacationDocument))
                .put("timeToStartOfLeave", Long.toString(timeToStartOfLeave))
                .put("timeToStartOfLeaveLabel", minutesSelectionUtils.getFormattedLabelOfDaysCount(timeToStartOfLeave))
                .build();
    }

    @Override
    public boolean accepts(VacationDocumentModel vacationDocument) {
        return vacationDocument.getSelectedPeriod().getType() == PeriodType.HALF_DAILY;
    }

    /**
     * The cast assumes HALF_DAILY periods are SelectedPeriodHalfDailyModel instances; any other
     * class makes it throw ClassCastException. Both dates are formatted for the date keys, but the
     * period text uses only the start date.
     */
    private Map<String, String> extractStandard(VacationDocumentModel vacationDocument) {
        SelectedPeriodHalfDailyModel halfDailyPeriod = (SelectedPeriodHalfDailyModel) vacationDocument.getSelectedPeriod();
        LocalDate startDate = halfDailyPeriod.getStartDate();
        LocalDate endDate = halfDailyPeriod.getEndDate();
        HalfDayType halfDayType = halfDailyPeriod.getHalfDayType();
        String formattedStartDate = sharedExtractor.extractDateWithStyle(startDate, DateTimeStyle.DATE_PICKER);
        String formattedEndDate = sharedExtractor.extractDateWithStyle(endDate, DateTimeStyle.DATE_PICKER);
        return new ImmutableMap.Builder<String, String>()
                .put("startDate", formattedStartDate)
                .put("endDate", formattedEndDate)
                .put("periodTime", extractPeriodTime(formattedStartDate,halfDayType))
                .put("lengthOfLeave", getHalfDayTypeText(halfDayType))
                .build();
    }

    /**
     * A formatted start "D" with AM gives "D" followed by a space and the translated AM text.
     */
    private String extractPeriodTime(String formattedStartDate, HalfDayType halfDayType){
        return formattedStartDate + " " + getHalfDayTypeText(halfDayType);
    }

    /**
     * Only AM gets the AM text. Any other value, null included, falls to the PM branch.
     */
    private String getHalfDayTypeText(HalfDayType type) {
        return type == HalfDayType.AM ?
                i18nHelper.getText("vacationmanager.action.configure.description.auto.summary.half.daily.am")
                : i18nHelper.getText("vacationmanager.action.configure.description.auto.summary.half.daily.pm");
    }


}
