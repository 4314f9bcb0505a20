/*
 * Builds a UserVacationKindInfo summary of one user's standing for a vacation kind over a selected
 * period. It loads the user's instances for that kind and period. It totals their entitled,
 * carry-over, available and used days and their used and available minutes. It adds the days
 * already reserved by requests, but only when the kind is recurring or has a day limit.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.jira.user.ApplicationUser;

import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationKindInfo;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;

@Named
public class UserVacationInfoService {
    /**
     * Supplies the reserved days between the selected period's start and end dates.
     */
    private final UserVacationTimeService userVacationTimeService;
    private final UserVacationInstanceService userVacationInstanceService;

    @Inject
    public UserVacationInfoService(final UserVacationTimeService userVacationTimeService, final UserVacationInstanceService userVacationInstanceService) {
        this.userVacationTimeService = userVacationTimeService;
        this.userVacationInstanceService = userVacationInstanceService;
    }

    /**
     * Gives the same summary with no issue left out of the reserved-day count.
     */
    public UserVacationKindInfo getVacationKindInfo(final ApplicationUser user, final VacationTypeModel vacationKind, final SelectedPeriodModel selectedPeriod) {
        return getVacationKindInfoWithExcludedReservedDaysFromIssue(user, vacationKind, selectedPeriod, null);
    }

    /**
     * A non-null issueId is passed on to the time service, which leaves that issue's reservation
     * out of reservedDays; null leaves none out.
     */
    public UserVacationKindInfo getVacationKindInfoWithExcludedReservedDaysFromIssue(final ApplicationUser user, final VacationTypeModel vacationKind, final SelectedPeriodModel selectedPeriod, final Long issueId) {
        final List<UserVacationInstanceModel> userVacationInstances = userVacationInstanceService.getInstances(user, vacationKind, selectedPeriod);

        // Each day total skips instances whose value is null and is zero when none remain. For
        // example, two instances with 20 and null entitled days give 20.
        final BigDecimal entitledDays = userVacationInstances.stream()
                .filter(inst -> inst.getEntitledDays() != null)
                .map(UserVacationInstanceModel::getEntitledDays)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

        final BigDecimal carryOverDays = userVacationInstances.stream()
                .filter(inst -> inst.getCarryOverDays() != null)
                .map(UserVacationInstanceModel::getCarryOverDays)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

        final BigDecimal availableDays = userVacationInstances.stream()
                .filter(inst -> inst.getAvailableDays() != null)
                .map(UserVacationInstanceModel::getAvailableDays)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);


        final BigDecimal usedDays = userVacationInstances.stream()
                .filter(inst -> inst.getUsedDays() != null)
                .map(UserVacationInstanceModel::getUsedDays)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);
        final int usedMinutes = userVacationInstances.stream().mapToInt(UserVacationInstanceModel::getUsedMinutes).sum();

        BigDecimal reservedDays = BigDecimal.ZERO;
        // For any other kind, reservedDays stays zero and the time service is not called.
        if (vacationKind.getKindType() == VacationKindType.RECURRING || vacationKind.isHasDayLimit()) {
            reservedDays = userVacationTimeService.getReservedDaysBetween(user, vacationKind.getIssueTypeId(), selectedPeriod.getStartDate(), selectedPeriod.getEndDate(), issueId);
        }

        // Instances with null available minutes are skipped, and an empty list sums to 0.
        int availableMinutes = userVacationInstances.stream().filter(inst -> inst.getAvailableMinutes() != null)
                .mapToInt(UserVacationInstanceModel::getAvailableMinutes).sum();

        return UserVacationKindInfo.builder()
                .user(user)
                .vacationKind(vacationKind)
                .entitledDays(entitledDays)
                .carryOverDays(carryOverDays)
                .availableDays(availableDays)
                .usedDays(usedDays)
                .usedMinutes(usedMinutes)
                .reservedDays(reservedDays)
                .availableMinutes(availableMinutes)
                .build();
    }
}
