/*
 * Checks a proposed number of entitled vacation days for a user's vacation instance against the
 * length of its current or next period and against the days already used for that vacation type.
 * Both public period checks compute an inclusive day count and hand it to one shared comparison,
 * which throws VacmanException with a localized message at the first check that fails. Used days
 * always come from UserVacationTimeService, queried for a one-day range on today's date as given
 * by TimeService.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.validator;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;

@Named
public class DaysManagementValidator {
    private final VacationManagementService vacationManagementService;
    private final I18nHelper i18nHelper;
    private final UserVacationTimeService userVacationTimeService;
    private final TimeService timeService;

    @Inject
    public DaysManagementValidator(@ComponentImport I18nHelper i18n, VacationManagementService vacationManagementService, UserVacationTimeService userVacationTimeService, TimeService timeService) {
        this.i18nHelper = i18n;
        this.vacationManagementService = vacationManagementService;
        this.userVacationTimeService = userVacationTimeService;
        this.timeService = timeService;
    }

    /**
     * Returns true when the days used so far for the instance's vacation type, as of today, do not
     * exceed the given entitlement. Equal values pass, so used 10 and entitled 10 gives true.
     */
    public boolean validateEntitledToUsed(UserVacationInstanceModel userVacationInstanceModel,  ApplicationUser user, Integer entitled) {
        LocalDate now = timeService.getLocalDateNow();
        return userVacationTimeService.getUserVacationTime(user, userVacationInstanceModel.getUserVacationDefinitionModel().getVacationTypeModel(), now, now).getUsedDays().compareTo(BigDecimal.valueOf(entitled)) <= 0;
    }

    public void validateEntitledDaysNumber(final UserVacationInstanceModel userVacationInstanceModel, final Double entitled) throws VacmanException {
        // The current period's inclusive length is the upper bound for the entitlement.
        long allDays = countDaysInPeriod(userVacationInstanceModel);
        compareEntitledDaysToAllAndUsed(userVacationInstanceModel, entitled, allDays);
    }

    public void validateEntitledDaysNumberNextPeriod(final UserVacationInstanceModel userVacationInstanceModel, final Double entitled) throws VacmanException {
        // Uses the length of the period that follows the instance's current one, so an entitlement
        // can be checked before that period starts.
        final long days = countDaysInNextPeriod(userVacationInstanceModel);
        compareEntitledDaysToAllAndUsed(userVacationInstanceModel, entitled, days);
    }

    private void compareEntitledDaysToAllAndUsed(final UserVacationInstanceModel userVacationInstanceModel, final double entitled, final double allDays) throws VacmanException {
        // The length check runs first, so an entitlement that is too large is reported even when
        // it would also pass the used-days check. The day count is passed into the message.
        if (entitled > allDays) {
            throw new VacmanException(i18nHelper.getText("vacationmanager.action.error.entitled.greater.than.buisness", allDays));
        }
        // Fails when more days have already been used than the new entitlement allows.
        if (!validateEntitledToUsed(userVacationInstanceModel, entitled)) {
            throw new VacmanException(i18nHelper.getText("vacationmanager.action.error.entitled.less.than.used"));
        }
    }

    private long countDaysInPeriod(UserVacationInstanceModel userVacationInstanceModel) {
        LocalDate firstDate = userVacationInstanceModel.getPeriodStartDate();
        LocalDate secondDate = userVacationInstanceModel.getPeriodEndDate();
        // DAYS.between excludes the end date, so one is added to count both ends: from the 1st to
        // the 31st of a month gives 30 + 1 = 31.
        return ChronoUnit.DAYS.between(firstDate, secondDate) + 1;
    }

    private long countDaysInNextPeriod(UserVacationInstanceModel userVacationInstanceModel) {
        PeriodDefinitionModel periodDefinitionModel = userVacationInstanceModel.getUserVacationDefinitionModel().getVacationTypeModel().getPeriodDefinition();
        // The day after the current period ends falls in the next period, and the period
        // definition turns that date into the next period's start and end dates.
        LocalDate nextPeriodDate = userVacationInstanceModel.getPeriodEndDate().plusDays(1);
        return ChronoUnit.DAYS.between(periodDefinitionModel.getPeriodStartDate(nextPeriodDate), periodDefinitionModel.getPeriodEndDate(nextPeriodDate)) + 1;
    }

    private boolean validateEntitledToUsed(UserVacationInstanceModel userVacationInstanceModel, double entitled) {
        return getAllUsedDaysForVacationKind(userVacationInstanceModel).compareTo(BigDecimal.valueOf(entitled)) <= 0;
    }

    private BigDecimal getAllUsedDaysForVacationKind(UserVacationInstanceModel userVacationInstanceModel) {
        // The user is looked up from the user id stored on the vacation definition, not passed in
        // by the caller.
        final ApplicationUser user = vacationManagementService.getUserManager().getUserById(userVacationInstanceModel.getUserVacationDefinitionModel().getUserId()).get();
        VacationTypeModel vacationKind = userVacationInstanceModel.getUserVacationDefinitionModel().getVacationTypeModel();
        LocalDate now = timeService.getLocalDateNow();
        return userVacationTimeService.getUserVacationTime(user, vacationKind, now, now).getUsedDays();
    }
}
