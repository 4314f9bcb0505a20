/*
 * Checks whether a user may book a vacation period of a given vacation type. It returns a
 * localized error message for the first rule the period breaks, or null when it passes.
 * validateVacationPeriod runs the checks in a fixed order: period type against the vacation type,
 * date order, workdays in range, remaining day limit, hourly length against the user's workday, a
 * matching vacation instance, and finally overlap with the user's already approved documents. The
 * protected helpers do the date arithmetic for the instance and overlap steps. The injected
 * services supply workday counts, balances, instances, user schedules and approved documents.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.validation;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationTime;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;

@Named
public class UserVacationDaysValidation {

    private final I18nHelper i18nHelper;
    private final UserVacationService userVacationService;
    private final UserVacationInstanceService userVacationInstanceService;
    private final UserVacationTimeService userVacationTimeService;
    private final VacationDocumentSearchService vacationDocumentSearchService;
    private final VacmanUserService vacmanUserService;

    @Inject
    public UserVacationDaysValidation(@ComponentImport I18nHelper i18nHelper,
                                      UserVacationTimeService userVacationTimeService,
                                      UserVacationService userVacationService,
                                      UserVacationInstanceService userVacationInstanceService,
                                      VacationDocumentSearchService vacationDocumentSearchService, VacmanUserService vacmanUserService) {
        this.i18nHelper = i18nHelper;
        this.userVacationService = userVacationService;
        this.userVacationInstanceService = userVacationInstanceService;
        this.userVacationTimeService = userVacationTimeService;
        this.vacationDocumentSearchService = vacationDocumentSearchService;
        this.vacmanUserService = vacmanUserService;
    }

    //returns null on success and error message in case of failure
    public String validateVacationPeriod(ApplicationUser user, VacationTypeModel vacationKind, Issue issue, SelectedPeriodModel selectedPeriod) {
        LocalDate startDate = selectedPeriod.getStartDate();
        LocalDate endDate = selectedPeriod.getEndDate();
        String errMsg;
        // Half-day periods are allowed only for vacation types configured as DAILY_OR_HALF_DAILY,
        // and hourly ones (next check) only for DAILY_OR_HOURLY. Daily periods pass both checks.
        if (selectedPeriod.getType() == PeriodType.HALF_DAILY &&
                vacationKind.getVacationDocumentPeriodType() != VacationDocumentPeriodType.DAILY_OR_HALF_DAILY) {
            return i18nHelper.getText("vacationmanager.vacation.validator.period.type.invalid");
        }

        if (selectedPeriod.getType() == PeriodType.HOURLY &&
                vacationKind.getVacationDocumentPeriodType() != VacationDocumentPeriodType.DAILY_OR_HOURLY) {
            return i18nHelper.getText("vacationmanager.vacation.validator.period.type.invalid");
        }

        // Compares full date-times, so a single-day hourly or half-day period is rejected only
        // when its end time precedes its start time; equal values pass.
        if (selectedPeriod.getEndDateTime().isBefore(selectedPeriod.getStartDateTime())) {
            return i18nHelper.getText("vacationmanager.vacation.validator.enddate.before.startdate");
        }

        // A range with no working days for this user and type yields zero and is rejected before
        // any balance lookup.
        long workdaysCount = userVacationTimeService.getWorkdaysCount(user, vacationKind, startDate, endDate);
        if (workdaysCount <= 0) {
            return i18nHelper.getText("vacationmanager.vacation.validator.no.workdays");
        }

        // Only daily periods of types with a day limit check the balance. The request fails only
        // when both the remaining days and the remaining minutes are zero or negative, so a
        // balance of 0 days but 30 minutes still passes here.
        if (selectedPeriod.getType() == PeriodType.DAILY && vacationKind.isHasDayLimit()) {
            UserVacationTime userVacationTime = userVacationTimeService.getUserVacationTime(user, vacationKind, startDate, endDate);
            BigDecimal availableDays = userVacationTime.getAvailableDays();
            int availableMinutes = userVacationTime.getAvailableMinutes();
            if (availableDays.compareTo(BigDecimal.ZERO) <= 0 && availableMinutes <= 0) {
                return i18nHelper.getText("vacationmanager.vacation.validator.no.available.days");
            }
        }

        // Hourly periods are measured against the user's scheduled work minutes for the weekday of
        // the start date.
        if(selectedPeriod.getType() == PeriodType.HOURLY){
            VacmanUserModel vacmanUser = vacmanUserService.getByUser(user);
            if(hasSelectedPeriodMoreMinutesThanUserDay(selectedPeriod, vacmanUser)) {
                return i18nHelper.getText("vacationmanager.vacation.validator.hourly.too.long");
            }
        }

        // When no single vacation instance can hold the period, the code looks for a more specific
        // reason before falling back to the generic no-correct-instance message.
        if (!userVacationService.isThereAnyValidVacationInstance(user, vacationKind, selectedPeriod)) {
            if (vacationKind.getKindType() == VacationKindType.RECURRING) {
                List<UserVacationInstanceModel> instances = userVacationInstanceService.getInstances(user, vacationKind, startDate, endDate);
                // A recurring type whose period touches more than one instance is reported with
                // the first returned instance's end date and the day after it, showing where the
                // request splits.
                if (instances.size() > 1) {
                    return i18nHelper.getText("vacationmanager.vacation.validator.vacation.on.two.periods",
                            startDate.toString(), instances.get(0).getPeriodEndDate().toString(),
                            instances.get(0).getPeriodEndDate().plusDays(1).toString());
                }
            } else if (vacationKind.getKindType() == VacationKindType.ONE_TIME) {
                List<UserVacationInstanceModel> instances = userVacationInstanceService.getInstances(user, vacationKind, startDate, endDate);
                if (instances.size() <= 0) {
                    return i18nHelper.getText("vacationmanager.vacation.validator.no.available.days");
                } else {
                    // If every day is covered by some instance but no single instance holds the
                    // whole period, the period straddles instances. The message then points at the
                    // end of the earliest-starting instance as the split.
                    if (checkIfEveryDayHasVacationDay(startDate, endDate, instances)) {
                        UserVacationInstanceModel instance = getEarliestInstance(instances);
                        return i18nHelper.getText("vacationmanager.vacation.validator.vacation.on.two.instances",
                                startDate.toString(), instance.getPeriodEndDate().toString(),
                                instance.getPeriodEndDate().plusDays(1).toString());
                    }
                }
            }

            return i18nHelper.getText("vacationmanager.vacation.validator.no.correct.instance");
        }

        // Reached only after every check above has passed; any approved document in the same range
        // counts as a collision.
        List<VacationDocumentApprovedModel> documents = vacationDocumentSearchService.getApprovedBetween(user, startDate, endDate);
        // When the period belongs to an existing issue, that issue's own approved document would
        // collide with itself, so the first document with the same issue id is dropped. The loop
        // stops right after the removal so iteration does not continue over the changed list.
        if (issue != null && issue.getId() != null) {
            for (VacationDocumentModel doc : documents) {
                if (doc.getIssue().getId().equals(issue.getId())) {
                    documents.remove(doc);
                    break;
                }
            }
        }
        if (documents.size() > 0) {
            errMsg = i18nHelper.getText("vacationmanager.vacation.validator.already.have.vacation") + " ";
            // Each overlap is printed as month.day. A one-day overlap appears as (MM.dd); a longer
            // one goes through the details message with both ends.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM.dd");
            for (VacationDocumentApprovedModel document : documents) {
                LocalDate interval[] = getCommonDatesInTwoPeriods(document.getSelectedPeriod().getStartDate(),
                        document.getSelectedPeriod().getEndDate(), startDate, endDate);
                if (interval != null) {
                    if (interval[0].compareTo(interval[1]) == 0) {
                        errMsg += "(" + interval[0].format(formatter) + "), ";
                    } else {
                        errMsg += i18nHelper.getText("vacationmanager.vacation.validator.already.have.vacation.details",
                                interval[0].format(formatter), interval[1].format(formatter)) + ", ";
                    }
                }
            }

            // Every appended piece ends with a two-character separator, so the last two characters
            // are cut off.
            errMsg = errMsg.substring(0, errMsg.length() - 2);
            return errMsg;
        }

        return null;
    }

    /**
     * Takes the hourly period's start day, looks up the user's work minutes for that weekday and
     * returns true when the selected minutes reach or exceed them. For example, 480 selected
     * minutes against a 480-minute day returns true. The cast needs a SelectedPeriodHourlyModel;
     * the caller uses this only for HOURLY periods.
     */
    private boolean hasSelectedPeriodMoreMinutesThanUserDay(SelectedPeriodModel selectedPeriod, VacmanUserModel vacmanUser) {
        SelectedPeriodHourlyModel selectedPeriodHourlyModel = (SelectedPeriodHourlyModel) selectedPeriod;
        LocalDate date = selectedPeriodHourlyModel.getStartDate();

        int userWorkMinutesForSelectedDay = vacmanUser.getWorkweekScheme().getWorkMinutes(date.getDayOfWeek());
        int selectedVacationMinutes = selectedPeriodHourlyModel.getMinutes();

        return selectedVacationMinutes >= userWorkMinutesForSelectedDay;
    }

    /**
     * Return range of common dates from periods pt1 and pt2
     * null if there aren't any common dates
     */
    protected LocalDate[] getCommonDatesInTwoPeriods(LocalDate date1Start, LocalDate date1End, LocalDate date2Start, LocalDate date2End) {
        // Both ranges are inclusive and miss each other only when one starts after the other ends,
        // so ranges that share just an end day still overlap on that day.
        if (date2Start.isAfter(date1End) || date2End.isBefore(date1Start)) {
            return null;
        }

        // The overlap runs from the later of the two starts to the earlier of the two ends; for
        // days 1–10 and 5–15 this gives 5–10.
        LocalDate dates[] = new LocalDate[2];
        if (date2Start.isAfter(date1Start)) {
            dates[0] = date2Start;
        } else {
            dates[0] = date1Start;
        }
        if (date2End.isBefore(date1End)) {
            dates[1] = date2End;
        } else {
            dates[1] = date1End;
        }

        return dates;
    }

    /**
     * Assume that start <= end
     */
    protected boolean checkIfEveryDayHasVacationDay(LocalDate start, LocalDate end, List<UserVacationInstanceModel> instances) {
        // A reversed range returns false instead of entering the loop.
        if (start.isAfter(end)) {
            return false;
        }

        // Walks day by day, including both ends, and stops at the first day no instance covers. A
        // period of N days costs up to N scans of the list.
        for (LocalDate curr = start; curr.compareTo(end) <= 0; curr = curr.plusDays(1)) {
            if (!checkIfThereIsInstanceForSelectedDay(curr, instances)) {
                return false;
            }
        }

        return true;
    }

    protected boolean checkIfThereIsInstanceForSelectedDay(LocalDate selectedDay, List<UserVacationInstanceModel> instances) {
        for (UserVacationInstanceModel instance : instances) {
            LocalDate instStart = instance.getPeriodStartDate();
            LocalDate instEnd = instance.getPeriodEndDate();
            // An instance covers a day lying between its start and end, both included; the first
            // covering instance ends the search.
            if (selectedDay.compareTo(instStart) >= 0 && selectedDay.compareTo(instEnd) <= 0) {
                return true;
            }
        }

        return false;
    }

    protected UserVacationInstanceModel getEarliestInstance(List<UserVacationInstanceModel> instances) {
        // An empty list yields null.
        if (instances.size() <= 0) {
            return null;
        }

        UserVacationInstanceModel earliest = instances.get(0);
        for (UserVacationInstanceModel instance : instances) {
            // The strict comparison keeps the first listed instance when start dates tie.
            if (instance.getPeriodStartDate().isBefore(earliest.getPeriodStartDate())) {
                earliest = instance;
            }
        }

        return earliest;
    }
}
