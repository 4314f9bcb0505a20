/*
 * Rejects a one-time vacation definition whose entitled days exceed the number of calendar days in
 * its start-to-end range, counting both ends. The public method fixes the error type to the
 * add-definition error and delegates to the private check. The private check measures the range
 * with the inclusive day count and throws a bad-request exception whose localized message carries
 * that count.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.VacationDefinitionsRestError;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;

@Named
public class FreeDaysValidator {

    private final I18nHelper i18nHelper;


    @Inject
    public FreeDaysValidator(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }


    public void validateEntitledDaysToValidThroughOneTimeAddVacationDefinition(UserVacationDefinitionModel userVacationDefinitionModel, Double entitledDays) {
        validateEntitledDaysToValidThroughOneTime(userVacationDefinitionModel, entitledDays, VacationDefinitionsRestError.ERROR_ADDING_VACATION_DEFINITION.name());
    }

    private void validateEntitledDaysToValidThroughOneTime(UserVacationDefinitionModel userVacationDefinitionModel, Double entitledDays, String errorType) {
        // A definition without an end date has no range to compare against, so it always passes.
        if (userVacationDefinitionModel.getEndDate() != null) {
            long days = getTimeLengthBetweenDates(userVacationDefinitionModel.getStartDate(), userVacationDefinitionModel.getEndDate());

            if(days < entitledDays) {
                throw new BadRequestRestException(errorType,
                        i18nHelper.getText("vacationmanager.rest.general.error.entitled.days.greater.than", days));
            }
        }
    }

    /**
     * The count is inclusive: equal dates give 1, an end three days after the start gives 4, and
     * an end one day before the start gives 0.
     */
    private long getTimeLengthBetweenDates(LocalDate startDate, LocalDate endDate) {
        return ChronoUnit.DAYS.between(startDate,  endDate) + 1;
    }
}
