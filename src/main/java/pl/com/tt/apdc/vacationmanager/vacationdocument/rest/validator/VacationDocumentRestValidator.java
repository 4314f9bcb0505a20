/*
 * Checks incoming REST beans for creating and updating vacation documents and for the requested
 * period, throwing BadRequestRestException with messages localized by the injected I18nHelper.
 * Both validateRequiredFields overloads gather every missing field into one ErrorContainerBean and
 * throw once at the end. validatePeriodFields instead dispatches on the period type to a private
 * checker and throws on the first failing check. Each error carries an enum code name and a
 * message, plus the field's name where a single field is at fault.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.rest.validator;

import static pl.com.tt.apdc.vacationmanager.utils.DateConverter.stringToLocalDate;
import static pl.com.tt.apdc.vacationmanager.utils.DateConverter.stringToLocalDateTime;
import static pl.com.tt.apdc.vacationmanager.vacationdocument.rest.enums.VacationDocumentRestError.*;

import com.atlassian.jira.util.I18nHelper;

import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentCreateBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentPeriodBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentUpdateBean;

@Slf4j
@Named
public class VacationDocumentRestValidator {

    /**
     * Resolves message keys; the missing-field key takes the field name as its argument.
     */
    private final I18nHelper i18nHelper;

    @Inject
    public VacationDocumentRestValidator(final I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    /**
     * Rejects a blank reporter or supervisor name and a null vacation kind id or period type. For
     * example, a create request with both names blank yields two errors in one exception; with
     * nothing missing the method returns normally.
     */
    public void validateRequiredFields(VacationDocumentCreateBean createBean) {
        ErrorContainerBean errorContainerBean = new ErrorContainerBean();

        if (StringUtils.isBlank(createBean.getReporterName())) {
            errorContainerBean.add(MISSING_REPORTER_NAME.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "reporterName"),
                    "reporterName");
        }

        if (StringUtils.isBlank(createBean.getSupervisorName())) {
            errorContainerBean.add(MISSING_SUPERVISOR_NAME.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "supervisorName"),
                    "supervisorName");
        }

        if(createBean.getVacationKindId() == null) {
            errorContainerBean.add(MISSING_VACATION_KIND_ID.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "vacationKindId"),
                    "vacationKindId");
        }

        if(createBean.getPeriodType() == null) {
            errorContainerBean.add(MISSING_PERIOD_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "periodType"),
                    "periodType");
        }

        // Throwing only after all checks lets one response list every missing field.
        if (errorContainerBean.containsErrors()) {
            throw new BadRequestRestException(errorContainerBean);
        }
    }

    public void validateRequiredFields(VacationDocumentUpdateBean updateBean) {
        ErrorContainerBean errorContainerBean = new ErrorContainerBean();

        // Exactly one of id and issueKey must be given: neither yields MISSING_ID_OR_ISSUE_KEY and
        // both yields BOTH_ID_AND_ISSUE_KEY_DEFINED, and neither error names a field because the
        // rule spans two. Unlike creation, vacationKindId is not checked here.
        if (updateBean.getId() == null && StringUtils.isBlank(updateBean.getIssueKey())) {
            errorContainerBean.add(MISSING_ID_OR_ISSUE_KEY.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.id.or.issue.key.required")
            );
        } else if (updateBean.getId() != null && !StringUtils.isBlank(updateBean.getIssueKey()))
            errorContainerBean.add(BOTH_ID_AND_ISSUE_KEY_DEFINED.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.id.and.issue.key.both.declared")
            );

        if (StringUtils.isBlank(updateBean.getReporterName())) {
            errorContainerBean.add(MISSING_REPORTER_NAME.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "reporterName"),
                    "reporterName");
        }

        if (StringUtils.isBlank(updateBean.getSupervisorName())) {
            errorContainerBean.add(MISSING_SUPERVISOR_NAME.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "supervisorName"),
                    "supervisorName");
        }

        if(updateBean.getPeriodType() == null) {
            errorContainerBean.add(MISSING_PERIOD_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "periodType"),
                    "periodType");
        }

        if (errorContainerBean.containsErrors()) {
            throw new BadRequestRestException(errorContainerBean);
        }
    }

    /**
     * Fails fast with a single-error exception. periodType is checked for null first because a
     * switch on a null enum throws NullPointerException.
     */
    public void validatePeriodFields(VacationDocumentPeriodBean bean) {
        if(bean.getPeriodType() == null) {
            throw new BadRequestRestException(MISSING_PERIOD_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "periodType"),
                    "periodType");
        }

        switch (bean.getPeriodType()) {
            case HOURLY:
                validateHourlyFields(bean);
                break;
            case HALF_DAILY:
                validateHalfDailyFields(bean);
                break;
            case DAILY:
                validateDailyFields(bean);
                break;
            // Any other period type is only logged, so its bean passes with no field checks.
            default:
                log.warn("unsupported period type: " + bean.getPeriodType());
                break;
        }
    }

    /**
     * Requires both dates to be present, parseable and in order.
     */
    private void validateDailyFields(VacationDocumentPeriodBean bean) {
        if(bean.getStartDate() == null) {
            throw new BadRequestRestException(MISSING_START_DATE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "startDate"),
                    "startDate");
        }
        if(bean.getEndDate() == null) {
            throw new BadRequestRestException(MISSING_END_DATE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "endDate"),
                    "endDate");
        }

        // Presence is checked before parsing, so a missing value and an unparseable one get
        // different error codes. A null result from the converter is reported as a bad format.
        LocalDate startDate = stringToLocalDate(bean.getStartDate());
        LocalDate endDate = stringToLocalDate(bean.getEndDate());


        if (startDate == null) {
            throw new BadRequestRestException(START_DATE_INVALID_FORMAT.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.start.date.invalid.format"),
                    "startDate");
        }
        if (endDate == null) {
            throw new BadRequestRestException(END_DATE_INVALID_FORMAT.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.end.date.invalid.format"),
                    "endDate");
        }
        // Equal start and end dates pass because isBefore is false for equal dates; an end date
        // one day before the start fails and is reported against endDate.
        if (endDate.isBefore(startDate)) {
            throw new BadRequestRestException(START_DATE_BEFORE_END_DATE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.end.date.before.start.date"),
                    "endDate");
        }
    }

    /**
     * Needs a parseable start date and a half-day type; no end date is read.
     */
    private void validateHalfDailyFields(VacationDocumentPeriodBean bean) {
        if(bean.getStartDate() == null) {
            throw new BadRequestRestException(MISSING_START_DATE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "startDate"),
                    "startDate");
        }

        LocalDate startDate = stringToLocalDate(bean.getStartDate());

        if (startDate == null) {
            throw new BadRequestRestException(START_DATE_INVALID_FORMAT.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.start.date.invalid.format"),
                    "startDate");
        }
        if(bean.getHalfDayType() == null) {
            throw new BadRequestRestException(MISSING_HALF_DAY_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "halfDayType"),
                    "halfDayType");
        }
    }

    /**
     * Needs a parseable start date-time and an end time in minutes of at least 1. The minutes are
     * not compared with the start, so only their presence and sign are checked.
     */
    private void validateHourlyFields(VacationDocumentPeriodBean bean) {
        if(bean.getStartDateTime() == null) {
            throw new BadRequestRestException(MISSING_START_DATE_TIME.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "startDateTime"),
                    "startDateTime");
        }

        LocalDateTime startDateTime = stringToLocalDateTime(bean.getStartDateTime());

        if (startDateTime == null) {
            throw new BadRequestRestException(START_DATE_TIME_INVALID_FORMAT.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.start.date.time.invalid.format"),
                    "startDateTime");
        }
        // This null check must come first because the next comparison unboxes the Integer and
        // would throw NullPointerException on null.
        if(bean.getEndTimeMinutes() == null) {
            throw new BadRequestRestException(MISSING_END_TIME_MINUTES.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.missing.field", "endTimeMinutes"),
                    "endTimeMinutes");
        }

        // For example 0 or -15 is rejected as not positive, while 1 passes.
        if(bean.getEndTimeMinutes() < 1) {
            throw new BadRequestRestException(END_TIME_MINUTES_NOT_POSITIVE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacation.document.error.end.time.minutes.not.positive"),
                    "endTimeMinutes");
        }
    }
}
