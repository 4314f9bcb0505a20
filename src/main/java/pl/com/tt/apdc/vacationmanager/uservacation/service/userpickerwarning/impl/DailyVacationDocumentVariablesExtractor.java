/*
 * Builds template variables for documents whose selected period type is DAILY. The common part
 * holds both dates in DATE_PICKER style, a start-separator-end period text and the leave length as
 * a day count with a translated "days" word. Leave in progress adds the days remaining until the
 * end date. Upcoming leave adds the days until the start date. Counts relative to now come from
 * TimeService, and each call returns a new immutable map.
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

import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.SharedExtractor;
import pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.VacationDocumentVariablesExtractor;
import pl.com.tt.apdc.vacationmanager.utils.MinutesSelectionUtils;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class DailyVacationDocumentVariablesExtractor implements VacationDocumentVariablesExtractor {
    private final I18nHelper i18nHelper;
    private final MinutesSelectionUtils minutesSelectionUtils;
    private final TimeService timeService;
    private final SharedExtractor sharedExtractor;
    private final UserVacationTimeService userVacationTimeService;

    @Inject
    public DailyVacationDocumentVariablesExtractor(@ComponentImport I18nHelper i18nHelper,
                                                   MinutesSelectionUtils minutesSelectionUtils, TimeService timeService,
                                                   SharedExtractor sharedExtractor, UserVacationTimeService userVacationTimeService) {
        this.i18nHelper = i18nHelper;
        this.minutesSelectionUtils = minutesSelectionUtils;
        this.timeService = timeService;
        this.sharedExtractor = sharedExtractor;
        this.userVacationTimeService = userVacationTimeService;
    }

    /**
     * The value counts days to the end date here. The label is produced by SharedExtractor, which
     * asks TimeService for the same date again, so value and label come from two separate reads of
     * the current time.
     */
    @Override
    public Map<String, String> extractForUndergoingLeave(VacationDocumentModel vacationDocument) {
        LocalDate endDate = vacationDocument.getSelectedPeriod().getEndDate();
        long timeToEndOfLeave = timeService.getDaysFromNowUntil(endDate);
        return new ImmutableMap.Builder<String, String>()
                .putAll(extractStandard(vacationDocument))
                .put("timeToEndOfLeave", extractTimeToEndOfLeave(timeToEndOfLeave))
                .put("timeToEndOfLeaveLabel", sharedExtractor.extractFormattedLabelOfDaysCountFromLocalDate(endDate))
                .build();
    }

    /**
     * The days-to-start count is taken once and used for both the value and the label. The helper
     * named for the end of leave only appends the days word, so a count of 5 becomes "5" followed
     * by a space and the translated word.
     */
    @Override
    public Map<String, String> extractForUpcomingLeave(VacationDocumentModel vacationDocument) {
        LocalDate startDate = vacationDocument.getSelectedPeriod().getStartDate();
        long timeToStartOfLeave = timeService.getDaysFromNowUntil(startDate);
        return new ImmutableMap.Builder<String, String>()
                .putAll(extractStandard(vacationDocument))
                .put("timeToStartOfLeave", extractTimeToEndOfLeave(timeToStartOfLeave))
                .put("timeToStartOfLeaveLabel", minutesSelectionUtils.getFormattedLabelOfDaysCount(timeToStartOfLeave))
                .build();
    }

    @Override
    public boolean accepts(VacationDocumentModel vacationDocument) {
        return vacationDocument.getSelectedPeriod().getType() == PeriodType.DAILY;
    }

    /**
     * Each date is formatted once. The same strings fill the separate date keys and the period
     * text, so all of them show the same dates.
     */
    private Map<String, String> extractStandard(VacationDocumentModel vacationDocument) {
        LocalDate startDate = vacationDocument.getSelectedPeriod().getStartDate();
        LocalDate endDate = vacationDocument.getSelectedPeriod().getEndDate();
        String formattedStartDate = sharedExtractor.extractDateWithStyle(startDate, DateTimeStyle.DATE_PICKER);
        String formattedEndDate = sharedExtractor.extractDateWithStyle(endDate, DateTimeStyle.DATE_PICKER);
        return new ImmutableMap.Builder<String, String>()
                .put("startDate", formattedStartDate)
                .put("endDate", formattedEndDate)
                .put("periodTime", sharedExtractor.extractPeriodTime(formattedStartDate, formattedEndDate))
                .put("lengthOfLeave", extractLengthOfLeave(vacationDocument))
                .build();
    }

    /**
     * Joins the count and the translated days word with one space. Any long value, zero or
     * negative included, is printed as it is.
     */
    private String extractTimeToEndOfLeave(long timeToEndOfLeave) {
        String daysSignature = i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.days");
        return timeToEndOfLeave + " " + daysSignature;
    }

    /**
     * The counting itself is done by TimeService.getDaysBetweenInclusive; this method adds only
     * the translated days word.
     */
    private String extractLengthOfLeave(VacationDocumentModel vacationDocument){
        LocalDate startDate = vacationDocument.getSelectedPeriod().getStartDate();
        LocalDate endDate = vacationDocument.getSelectedPeriod().getEndDate();
        String daysSignature = i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.days");
        long lengthOfLeave = timeService.getDaysBetweenInclusive(startDate, endDate);
        return lengthOfLeave + " " + daysSignature;
    }
}
