/*
 * Checks the dates of a vacation info request for parseability with the injected date field format
 * and reports the first problem as an error container instead of throwing. The start date is
 * checked first, and the end date is checked only for daily period types. An absent date never
 * counts as invalid, and a request with no problem yields an empty container.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest.validator;

import com.atlassian.jira.util.DateFieldFormat;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationInfoRequestBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Named
public class VacationInfoRequestValidator {
    /**
     * Numeric error code passed to ofError for both the invalid start date and the invalid end
     * date.
     */
    private static final int ERROR_INVALID_DATE = 2;

    private final DateFieldFormat dateFieldFormat;
    private final I18nHelper i18nHelper;

    @Inject
    public VacationInfoRequestValidator(@ComponentImport DateFieldFormat dateFieldFormat, @ComponentImport I18nHelper i18nHelper) {
        this.dateFieldFormat = dateFieldFormat;
        this.i18nHelper = i18nHelper;
    }

    public ErrorContainerBean getErrors(VacationInfoRequestBean vacationInfoRequest) {
        if (hasInvalidFormat(vacationInfoRequest.getSelectedStartDate())) {
            return ErrorContainerBean.ofError(ERROR_INVALID_DATE,
                    i18nHelper.getText("vacationmanager.vacation.validator.invalid.start.date"));
        }
        if (vacationInfoRequest.getPeriodType() == PeriodType.DAILY && hasInvalidFormat(vacationInfoRequest.getSelectedEndDate())) {
            return ErrorContainerBean.ofError(ERROR_INVALID_DATE,
                    i18nHelper.getText("vacationmanager.vacation.validator.invalid.end.date"));
        }
        return ErrorContainerBean.empty();
    }

    private boolean hasInvalidFormat(Optional<String> dateString) {
        // An empty Optional maps to false, so only a present string that fails to parse is
        // invalid.
        return dateString.map(this::dateIsNotParsable).orElse(false);
    }

    private boolean dateIsNotParsable(String dateString) {
        return !dateFieldFormat.isParseable(dateString);
    }
}
