/*
 * Decides whether an approved vacation document covers the current moment, reading the clock
 * through an injected time service. The dispatcher checks the status first, then picks a check by
 * period type. Each check re-verifies that type before casting the period to its concrete model,
 * so calling one directly with another type returns false instead of failing the cast. Daily and
 * half-day leave compare calendar dates, while hourly leave compares date-times.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class VacationDocumentTimeService {

    private final TimeService timeService;

    @Inject
    public VacationDocumentTimeService(TimeService timeService) {
        this.timeService = timeService;
    }

    public boolean isVacationUndergoing(VacationDocumentModel vacationDocument) {
        // Any status other than approved, drafts included, is never undergoing, whatever its
        // dates.
        if (vacationDocument.getStatus() != VacationDocumentStatus.APPROVED)
            return false;

        switch (vacationDocument.getSelectedPeriod().getType()) {
            case DAILY:
                return isUndergoingDailyLeave(vacationDocument);
            case HOURLY:
                return isUndergoingHourlyLeave(vacationDocument);
            case HALF_DAILY:
                return isUndergoingHalfDailyLeave(vacationDocument);
            default:
                // Reached only for a period type outside these three, so a type without its own
                // check raises an error rather than returning false.
                throw new IllegalArgumentException("Unsupported selected period type: " + vacationDocument.getSelectedPeriod().getType());
        }
    }

    public boolean isUndergoingDailyLeave(VacationDocumentModel vacationDocument) {
        if (vacationDocument.getSelectedPeriod().getType() != PeriodType.DAILY)
            return false;

        SelectedPeriodDailyModel periodModel = (SelectedPeriodDailyModel) vacationDocument.getSelectedPeriod();
        LocalDate now = timeService.getLocalDateNow();
        LocalDate startDate = periodModel.getStartDate();
        LocalDate endDate = periodModel.getEndDate();

        // Both ends are inclusive: a leave from day 10 to day 12 is undergoing on days 10, 11 and
        // 12, and not on day 13.
        return (now.isEqual(startDate) || now.isAfter(startDate))
                && (now.isBefore(endDate) || now.isEqual(endDate));
    }

    public boolean isUndergoingHalfDailyLeave(VacationDocumentModel vacationDocument) {
        if (vacationDocument.getSelectedPeriod().getType() != PeriodType.HALF_DAILY)
            return false;

        SelectedPeriodHalfDailyModel periodModel = (SelectedPeriodHalfDailyModel) vacationDocument.getSelectedPeriod();
        LocalDate now = timeService.getLocalDateNow();
        LocalDate startDate = periodModel.getStartDate();

        // Only the start date is read, so a half-day leave counts as undergoing for the whole of
        // its start day.
        return now.equals(startDate);
    }

    public boolean isUndergoingHourlyLeave(VacationDocumentModel vacationDocument) {
        if (vacationDocument.getSelectedPeriod().getType() != PeriodType.HOURLY)
            return false;

        SelectedPeriodHourlyModel periodModel = (SelectedPeriodHourlyModel) vacationDocument.getSelectedPeriod();
        LocalDateTime now = timeService.getLocalDateTimeNow();
        LocalDateTime startDateTime = periodModel.getStartDateTime();
        LocalDateTime endDateTime = periodModel.getEndDateTime();

        // Inclusive at both instants: for a leave from 09:00 to 11:00, both 09:00 and 11:00 count
        // as undergoing, and 11:00:01 does not.
        return (now.isEqual(startDateTime) || now.isAfter(startDateTime))
                && (now.isBefore(endDateTime) || now.isEqual(endDateTime));
    }
}
