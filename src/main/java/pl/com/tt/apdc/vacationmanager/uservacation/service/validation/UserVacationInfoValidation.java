/*
 * Validates the arguments of a vacation info request. It collects one field-keyed, localized error
 * for each invalid argument instead of stopping at the first. An empty list means the start date,
 * end date and user are all usable.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.validation;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;

@Named
public class UserVacationInfoValidation {

    private final I18nHelper i18nHelper;

    @Inject
    public UserVacationInfoValidation(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    public List<ErrorInfoBean> validateVacationInfoArguments(LocalDate start, LocalDate end, ApplicationUser user) {
        List<ErrorInfoBean> result = new ArrayList<>();

        // Each check is independent, so a request with every argument missing gets three errors,
        // in start, end, reporter order. The user is reported under the field name reporter.
        if (!isDateValid(start)) {
            result.add(new ErrorInfoBean("startDate", i18nHelper.getText("vacationmanager.vacation.validator.invalid.start.date")));
        }

        if (!isDateValid(end)) {
            result.add(new ErrorInfoBean("endDate", i18nHelper.getText("vacationmanager.vacation.validator.invalid.end.date")));
        }

        if (!isUserValid(user)) {
            result.add(new ErrorInfoBean("reporter", i18nHelper.getText("vacationmanager.vacation.validator.invalid.reporter")));
        }

        return result;
    }

    private boolean isDateValid(LocalDate date) {
        // Both null and LocalDate.MIN count as an invalid date.
        return date != null && date != LocalDate.MIN;
    }

    private boolean isUserValid(ApplicationUser user) {
        return user != null;
    }

}
