/*
 * Validates a request to create a vacation type and reports every problem it finds in one
 * BadRequestRestException. validateVacationTypeCreate gathers its errors from
 * getVacationTypeErrors. That method first checks the basic required fields (name, kindType,
 * useWorklog). Only if all three pass does it check the name against existing issue types and then
 * run the kind-specific checks picked by kindType. ONE_TIME and RECURRING kinds each get their own
 * field rules, and any other kind yields a single invalid-type error. The generic required-field
 * checks come from FieldRestValidator, and the message texts come from i18nHelper.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest.validator;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.FieldRestValidator;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.rest.enums.VacationTypeCreateRestError;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Named
public class VacationTypeCreateRestValidator {

    /**
     * Allowed values for periodDefinition.value. The same array is joined into the text "1, 2, 3,
     * 4, 6, 12" for the invalid-value message, so changing it changes that message too.
     */
    public static final Integer[] VALID_PERIOD_VALUES = {1, 2, 3, 4, 6, 12};

    private final I18nHelper i18nHelper;
    private final IssueTypeManager issueTypeManager;
    private final FieldRestValidator fieldRestValidator;

    @Inject
    public VacationTypeCreateRestValidator(@ComponentImport I18nHelper i18nHelper,
                                           @ComponentImport IssueTypeManager issueTypeManager,
                                           FieldRestValidator fieldRestValidator) {
        this.i18nHelper = i18nHelper;
        this.issueTypeManager = issueTypeManager;
        this.fieldRestValidator = fieldRestValidator;
    }

    /**
     * Returns normally when no error was collected, so callers can treat a normal return as a
     * valid bean. Otherwise it throws with all collected errors at once.
     */
    public void validateVacationTypeCreate(VacationTypeCreateBean vacationTypeCreateBean) {
        ErrorContainerBean errors = new ErrorContainerBean();
        errors.addAll(getVacationTypeErrors(vacationTypeCreateBean));
        if (errors.containsErrors()) {
            throw new BadRequestRestException(errors);
        }
    }

    private Collection<ErrorInfoBean> getVacationTypeErrors(VacationTypeCreateBean vacationTypeCreateBean) {
        List<ErrorInfoBean> errors = new LinkedList<>();
        errors.addAll(getRequiredBasicFieldsErrors(vacationTypeCreateBean));
        // The later checks read name and kindType, so they run only after the required fields
        // pass. Without this guard, a null kindType would reach the switch and throw a
        // NullPointerException instead of producing a validation error.
        if (errors.isEmpty()) {
            errors.addAll(getIssueTypeNameErrors(vacationTypeCreateBean.getName()));
            errors.addAll(getSpecificVacationTypeFieldsErrors(vacationTypeCreateBean));
        }
        return errors;
    }

    private Collection<ErrorInfoBean> getRequiredBasicFieldsErrors(VacationTypeCreateBean vacationTypeCreateBean) {
        List<ErrorInfoBean> errors = new LinkedList<>();
        errors.addAll(fieldRestValidator.getStringFieldValueRequiredErrors("name", vacationTypeCreateBean.getName()));
        errors.addAll(fieldRestValidator.getObjectFieldValueRequiredErrors("kindType", vacationTypeCreateBean.getKindType()));
        errors.addAll(fieldRestValidator.getObjectFieldValueRequiredErrors("useWorklog", vacationTypeCreateBean.getUseWorklog()));
        return errors;
    }

    private Collection<ErrorInfoBean> getIssueTypeNameErrors(String name) {
        List<ErrorInfoBean> errors = new LinkedList<>();
        // Each issue type whose name equals the requested name, ignoring case, adds its own error.
        // The name is not trimmed here, so " Holiday" does not match an existing "Holiday".
        for (IssueType it: issueTypeManager.getIssueTypes()) {
            if (it.getName().equalsIgnoreCase(name)) {
                errors.add(new ErrorInfoBean(VacationTypeCreateRestError.ISSUE_TYPE_NAME_ALREADY_EXISTS.name(),
                        i18nHelper.getText("vacationmanager.action.error.name.exists"), "name"));
            }
        }
        return errors;
    }

    private Collection<ErrorInfoBean> getSpecificVacationTypeFieldsErrors(VacationTypeCreateBean vacationTypeCreateBean) {
        // Picks the field rules by kind. The default branch catches any other enum constant and
        // turns it into an INVALID_VACATION_TYPE error.
        switch (vacationTypeCreateBean.getKindType()) {
            case ONE_TIME:
                return getVacationTypeOneTimeFieldsErrors(vacationTypeCreateBean);
            case RECURRING:
                return getVacationTypeRecurringFieldsErrors(vacationTypeCreateBean);
            default:
                return getVacationTypeUnknownFieldsErrors(vacationTypeCreateBean);
        }
    }

    private Collection<ErrorInfoBean> getVacationTypeOneTimeFieldsErrors(VacationTypeCreateBean vacationTypeCreateBean) {
        List<ErrorInfoBean> errors = new LinkedList<>();
        errors.addAll(fieldRestValidator.getBoolFieldValueRequiredErrors("hasEndDate", vacationTypeCreateBean.getHasEndDate()));
        errors.addAll(fieldRestValidator.getBoolFieldValueRequiredErrors("hasDayLimit", vacationTypeCreateBean.getHasDayLimit()));
        // The negative-limit rule applies only when hasDayLimit is exactly TRUE, and a null limit
        // always passes. For example, hasDayLimit=true with defaultDayLimit=-1.0 adds
        // NEGATIVE_DAY_LIMIT, while hasDayLimit=false with -1.0 adds nothing. This check runs even
        // if the two required-flag checks above already failed.
        if (Boolean.TRUE.equals(vacationTypeCreateBean.getHasDayLimit()) && vacationTypeCreateBean.getDefaultDayLimit() != null &&
                vacationTypeCreateBean.getDefaultDayLimit() < 0.0) {
            errors.add(new ErrorInfoBean(VacationTypeCreateRestError.NEGATIVE_DAY_LIMIT.name(),
                    i18nHelper.getText("vacationmanager.action.error.vacation.type.default.day.limit.negative"), "defaultDayLimit"));
        }
        return errors;
    }

    private Collection<ErrorInfoBean> getVacationTypeRecurringFieldsErrors(VacationTypeCreateBean vacationTypeCreateBean) {
        List<ErrorInfoBean> errors = new LinkedList<>();
        errors.addAll(fieldRestValidator.getObjectFieldValueRequiredErrors("periodDefinition",
                vacationTypeCreateBean.getPeriodDefinition()));
        // Early return, because every following line dereferences getPeriodDefinition(). A missing
        // definition therefore yields exactly one error.
        if(!errors.isEmpty()) return errors;
        errors.addAll(fieldRestValidator.getObjectFieldValueRequiredErrors("periodDefinition.type",
                vacationTypeCreateBean.getPeriodDefinition().getType()));
        errors.addAll(fieldRestValidator.getObjectFieldValueRequiredErrors("periodDefinition.value",
                vacationTypeCreateBean.getPeriodDefinition().getValue()));
        errors.addAll(fieldRestValidator.getStringFieldValueRequiredErrors("periodDefinition.startDate",
                vacationTypeCreateBean.getPeriodDefinition().getStartDate()));
        errors.addAll(fieldRestValidator.getBoolFieldValueRequiredErrors("hasCarryOver", vacationTypeCreateBean.getHasCarryOver()));
        // Second early return: the range and date checks below need non-null value and startDate,
        // and hasCarryOver must also be present before they run.
        if(!errors.isEmpty()) return errors;
        // The method reference binds to the supplied value, and noneMatch is true when no listed
        // value equals it. For example, a value of 5 adds INVALID_PERIOD_DEFINITION_VALUE, while 6
        // passes.
        if (Arrays.stream(VALID_PERIOD_VALUES).noneMatch(vacationTypeCreateBean.getPeriodDefinition().getValue()::equals)) {
            errors.add(new ErrorInfoBean(VacationTypeCreateRestError.INVALID_PERIOD_DEFINITION_VALUE.name(),
                    i18nHelper.getText("vacationmanager.action.error.period.definition.invalid",
                            Arrays.stream(VALID_PERIOD_VALUES).map(Object::toString).collect(Collectors.joining(", "))),
                    "periodDefinition.value"));
        }
        // A start date counts as invalid exactly when DateConverter.stringToLocalDate returns null
        // for it.
        if (DateConverter.stringToLocalDate(vacationTypeCreateBean.getPeriodDefinition().getStartDate()) == null) {
            errors.add(new ErrorInfoBean(VacationTypeCreateRestError.INVALID_START_DATE.name(),
                    i18nHelper.getText("vacationmanager.action.error.period.start.date.invalid"),
                    "periodDefinition.startDate"));
        }
        // Unlike the one-time branch, this rule has no hasDayLimit gate, so any negative
        // defaultDayLimit fails for a recurring type. The three checks here add their errors
        // independently, so up to three can be reported together.
        if (vacationTypeCreateBean.getDefaultDayLimit() != null && vacationTypeCreateBean.getDefaultDayLimit() < 0.0) {
            errors.add(new ErrorInfoBean(VacationTypeCreateRestError.NEGATIVE_DAY_LIMIT.name(),
                    i18nHelper.getText("vacationmanager.action.error.vacation.type.default.day.limit.negative"),
                    "defaultDayLimit"));
        }
        return errors;
    }

    private Collection<ErrorInfoBean> getVacationTypeUnknownFieldsErrors(VacationTypeCreateBean vacationTypeCreateBean) {
        List<ErrorInfoBean> errors = new LinkedList<>();
        // The unrecognised kind is passed as the message argument so the text can name it.
        errors.add(new ErrorInfoBean(VacationTypeCreateRestError.INVALID_VACATION_TYPE.name(),
                i18nHelper.getText("vacationmanager.action.error.vacation.type.invalid", vacationTypeCreateBean.getKindType()), "kindType"));
        return errors;
    }

}
