/*
 * Checks dates that arrive in REST requests and reports failures with error keys and messages
 * localized through Jira's I18nHelper. The validate methods throw BadRequestRestException at the
 * first failure. The getDateYearIsValid pair instead return a list, so a caller can gather several
 * field errors before throwing, and the Date overload converts its argument and reuses the
 * LocalDate check.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.DateRestValidatorError;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Named
public class DateRestValidator {

  /**
   * Both bounds are inclusive: years 1970 and 3000 pass, while 1969 and 3001 fail.
   */
  private static final int MIN_VALID_YEAR = 1970;
  private static final int MAX_VALID_YEAR = 3000;
  private final I18nHelper i18nHelper;

  @Inject
  public DateRestValidator(@ComponentImport I18nHelper i18nHelper) {
    this.i18nHelper = i18nHelper;
  }

  public void validateStringLocalDate(String date) {
    // A string passes whenever DateConverter returns non-null for it, so the accepted format is
    // whatever that converter parses.
    if (DateConverter.stringToLocalDate(date) == null) {
      throw new BadRequestRestException(DateRestValidatorError.STRING_DATE_TO_LOCAL_DATE_FAIL.name(),
          i18nHelper.getText("vacationmanager.rest.date.error.convert.string.to.local.date.fail"));
    }
  }

  public void validateStringDate(String date) {
    if (DateConverter.stringToDate(date) == null) {
      throw new BadRequestRestException(DateRestValidatorError.STRING_DATE_TO_DATE_FAIL.name(),
          i18nHelper.getText("vacationmanager.rest.date.error.convert.string.to.date.fail"));
    }
  }

  /**
   * Equal dates pass here; only a start day after the end day fails, for example a start one day
   * after the end.
   */
  public void validateStartDateBeforeOrEqualsEndDate(LocalDate startDate, LocalDate endDate) {
    if (startDate.isAfter(endDate)) {
      throw new BadRequestRestException(
          DateRestValidatorError.START_DATE_IS_NOT_BEFORE_OR_EQUALS_END_DATE.name(),
          i18nHelper.getText("vacationmanager.rest.date.error.start.date.not.before.end.date"));
    }
  }

  /**
   * Strict order: equal dates fail too. It shares its message key with the method above but
   * reports a different error key.
   */
  public void validateStartDateBeforeEndDate(LocalDate startDate, LocalDate endDate) {
    if (!startDate.isBefore(endDate)) {
      throw new BadRequestRestException(
          DateRestValidatorError.START_DATE_IS_NOT_BEFORE_END_DATE.name(),
          i18nHelper.getText("vacationmanager.rest.date.error.start.date.not.before.end.date"));
    }
  }

  /**
   * Returns an empty list when the year is in range, and otherwise one INVALID_YEAR entry tagged
   * with fieldName; a null date throws NullPointerException at getYear.
   */
  public Collection<ErrorInfoBean> getDateYearIsValid(String fieldName, LocalDate date) {
    List<ErrorInfoBean> errors = new LinkedList<>();
    if (date.getYear() < MIN_VALID_YEAR || date.getYear() > MAX_VALID_YEAR) {
      errors.add(new ErrorInfoBean(DateRestValidatorError.INVALID_YEAR.name(),
          i18nHelper.getText("vacationmanager.rest.vacationtype.error.date.year.invalid"),
          fieldName));
    }
    return errors;
  }

  public Collection<ErrorInfoBean> getDateYearIsValid(String fieldName, Date date) {
    // The conversion goes through DateConverter.toLocalDate before the same range check.
    return getDateYearIsValid(fieldName, DateConverter.toLocalDate(date));
  }
}
