/*
 * Validates the REST input for vacation instances and throws REST exceptions when a check fails.
 * The update and query checks collect every error first and throw one BadRequestRestException
 * holding all of them. The add-recurring check works the same way but tests only the entitled
 * days. The existence and recurring checks throw on their single failing case. Update validation
 * reads the period type and kind type from the instance's definition, so the allowed shape of
 * days, minutes and dates depends on the stored vacation type rather than on the request.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest.validator;

import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.FieldRestError;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.DateRestValidator;
import pl.com.tt.apdc.vacationmanager.hrmanagement.validator.DaysManagementValidator;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.RecurringInstanceAddBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceUpdateRequestBean;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.VacationDefinitionsRestError;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.VacationInstancesRestError;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * Injectable component that REST resources call before acting. Every public method returns
 * normally only when its input passes, so callers can treat a normal return as permission to
 * continue.
 */
@Named
public class VacationInstanceRestValidator {
    /**
     * Resolves the message keys used in every ErrorInfoBean, with placeholders filled from the
     * extra arguments such as the field name.
     */
    private final I18nHelper i18nHelper;
    private final UserVacationInstanceService userVacationInstanceService;
    /**
     * Used only to check that the user named in the instance-info query exists.
     */
    private final UserManager userManager;
    private final UserVacationDefinitionService userVacationDefinitionService;
    /**
     * Holds the rule for the largest allowed entitled days. Its VacmanException is turned into a
     * DAYS_MAX field error.
     */
    private final DaysManagementValidator daysManagementValidator;
    private final DateRestValidator dateRestValidator;

    /**
     * Instantiates a new Vacation instance rest validator.
     *
     * @param i18nHelper                  the i 18 n helper
     * @param userVacationInstanceService the user vacation instance service
     * @param userManager                 the user manager
     * @param userVacationDefinitionService the user vacation definition service
     * @param daysManagementValidator     the days management validator
     * @param dateRestValidator           the date rest validator
     */
    @Inject
    public VacationInstanceRestValidator(@ComponentImport I18nHelper i18nHelper,
                                         UserVacationInstanceService userVacationInstanceService,
                                         @ComponentImport UserManager userManager, UserVacationDefinitionService
                                                 userVacationDefinitionService, DaysManagementValidator
                                                 daysManagementValidator, DateRestValidator dateRestValidator) {
        // Jira host services are imported with @ComponentImport, while the plugin's own validators
        // and services are injected directly.
        this.i18nHelper = i18nHelper;
        this.userVacationInstanceService = userVacationInstanceService;
        this.userManager = userManager;
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.daysManagementValidator = daysManagementValidator;
        this.dateRestValidator = dateRestValidator;
    }

    /**
     * Validate update fields.
     *
     * @param bean         the bean
     * @param sourceModel  the source model
     */
    public void validateUpdateFields(UserVacationInstanceUpdateRequestBean bean, UserVacationInstanceModel sourceModel) {
        // Each sub-validation returns its own list, and all of them are merged here. A request
        // with several bad fields therefore gets every error in one response, not only the first.
        ErrorContainerBean errorContainer = new ErrorContainerBean();
        // The chain from instance to definition to vacation type is assumed non-null. A missing
        // link throws NullPointerException before any field is checked.
        VacationDocumentPeriodType periodType = sourceModel.getUserVacationDefinitionModel()
                .getVacationTypeModel().getVacationDocumentPeriodType();
        // Minutes are checked first because whether they are allowed at all depends only on the
        // period type.
        errorContainer.addAll(validateMinutes(bean, periodType));
        errorContainer.addAll(validateDates(bean, sourceModel.getUserVacationDefinitionModel()
                .getVacationTypeModel()));
        errorContainer.addAll(validateAvailableDays(bean, periodType));
        errorContainer.addAll(validateEntitledDays(bean, sourceModel));

        // Nothing is thrown when the merged container holds no errors, so a normal return means
        // the whole update request passed.
        if (errorContainer.containsErrors()) {
            throw new BadRequestRestException(errorContainer);
        }
    }

    /**
     * The null check, the negative check and the format check are exclusive branches, so at most
     * one availableDays error is produced. The format check runs only on a non-null, non-negative
     * value.
     */
    private Collection<ErrorInfoBean> validateAvailableDays(UserVacationInstanceUpdateRequestBean bean,
                                                            VacationDocumentPeriodType periodType) {
        Collection<ErrorInfoBean> errorContainer = new LinkedList<>();

        if (bean.getAvailableDays() == null) {
            errorContainer.add(new ErrorInfoBean(FieldRestError.FIELD_REQUIRED.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationinstance.error.available.days.empty"),
                    "availableDays"));
        } else if (bean.getAvailableDays() < 0) {
            errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.DAYS_NEGATIVE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationinstance.error.available.days.negative"),
                    "availableDays"));
        } else {
            // Switching on a null period type throws NullPointerException. An enum constant not
            // listed here adds no error, so any fractional value is accepted for it.
            switch (periodType) {
                case DAILY:
                    // DAILY needs whole days. For example, 3.0 passes, but 2.5 fails because 2.5
                    // minus 2 leaves 0.5.
                    if (!isInteger(bean.getAvailableDays())) {
                        errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.VALUE_NOT_INTEGER.name(),
                                i18nHelper.getText("vacationmanager.rest.general.error.must.be.integer.value",
                                        "availableDays")));
                    }
                    break;
                case DAILY_OR_HALF_DAILY:
                    // Half days are allowed here, so 2.5 passes, but 2.25 fails because it leaves
                    // 0.25.
                    if (!isIntegerOrContainsHalfs(bean.getAvailableDays())) {
                        errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.VALUE_NOT_INTEGER_OR_HALF.name(),
                                i18nHelper.getText("vacationmanager.rest.general.error.must.be.integer.or.with.half",
                                        "availableDays")));
                    }
                    break;
                case DAILY_OR_HOURLY:
                    // Hourly precision is carried by availableMinutes, so the day count itself
                    // must still be whole. Its message key differs from the DAILY branch.
                    if (!isInteger(bean.getAvailableDays())) {
                        errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.VALUE_NOT_INTEGER.name(),
                                i18nHelper.getText("vacationmanager.rest.general.error.must.be.integer",
                                        "availableDays")));
                    }
                    break;
            }

        }

        return errorContainer;
    }

    /**
     * The checks run in a fixed order, and each returns early once it adds an error. The
     * max-entitled check, which calls another validator, therefore sees only a non-null,
     * non-negative value already in the right whole or half format.
     */
    private Collection<ErrorInfoBean> validateEntitledDays(UserVacationInstanceUpdateRequestBean bean,
                                                           UserVacationInstanceModel userVacationInstanceModel) {
        Collection<ErrorInfoBean> errorContainer = new LinkedList<>();

        VacationDocumentPeriodType periodType = userVacationInstanceModel.getUserVacationDefinitionModel()
                .getVacationTypeModel().getVacationDocumentPeriodType();

        if (bean.getEntitledDays() == null) {
            errorContainer.add(new ErrorInfoBean(FieldRestError.FIELD_REQUIRED.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationinstance.error.entitled.days.empty"),
                    "entitledDays"));
            // Returning here keeps the null value from reaching the format checks, where unboxing
            // it for arithmetic would throw NullPointerException.
            return errorContainer;
        } else if (bean.getEntitledDays() < 0) {
            errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.DAYS_NEGATIVE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationinstance.error.entitled.days.negative"),
                    "entitledDays"));

            return errorContainer;
        }

        switch (periodType) {
            case DAILY:
                if (!isInteger(bean.getEntitledDays())) {
                    errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.VALUE_NOT_INTEGER.name(),
                            i18nHelper.getText("vacationmanager.rest.general.error.must.be.integer.value",
                                    "entitledDays")));
                }
                break;
            case DAILY_OR_HALF_DAILY:
                if (!isIntegerOrContainsHalfs(bean.getEntitledDays())) {
                    errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.VALUE_NOT_INTEGER_OR_HALF.name(),
                            i18nHelper.getText("vacationmanager.rest.general.error.must.be.integer.or.with.half",
                                    "entitledDays")));
                }
                break;
            case DAILY_OR_HOURLY:
                if (!isInteger(bean.getEntitledDays())) {
                    errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.VALUE_NOT_INTEGER.name(),
                            i18nHelper.getText("vacationmanager.rest.general.error.must.be.integer",
                                    "entitledDays")));
                }
                break;
        }

        // A badly formatted value is reported alone, without a second DAYS_MAX error for the same
        // field.
        if (!errorContainer.isEmpty()) {
            return errorContainer;
        }

        errorContainer.addAll(validateMaxEntitledDays(bean, userVacationInstanceModel));

        return errorContainer;
    }

    /**
     * Minutes are tied to the period type in both directions. DAILY_OR_HOURLY requires a
     * non-negative value. Every other type rejects any value, including 0, because only null
     * counts as absent.
     */
    private Collection<ErrorInfoBean> validateMinutes(UserVacationInstanceUpdateRequestBean bean,
                                                      VacationDocumentPeriodType periodType) {
        Collection<ErrorInfoBean> errorContainer = new LinkedList<>();

        if (periodType == VacationDocumentPeriodType.DAILY_OR_HOURLY) {
            if (bean.getAvailableMinutes() == null) {
                errorContainer.add(new ErrorInfoBean(FieldRestError.FIELD_REQUIRED.name(),
                        i18nHelper.getText("vacationmanager.rest.vacationinstance.error.available.minutes.empty"),
                        "availableMinutes"));

            } else if (bean.getAvailableMinutes().intValue() < 0) {
                errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.MINUTES_NEGATIVE.name(),
                        i18nHelper.getText("vacationmanager.rest.vacationinstance.error.available.minutes.negative"),
                        "availableMinutes"));
            }
        } else {
            if (bean.getAvailableMinutes() != null) {
                errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.TYPE_NOT_HOURLY.name(),
                        i18nHelper.getText("vacationmanager.rest.vacationinstance.error.is.not.hourly"),
                        "availableMinutes"));
            }
        }

        return errorContainer;
    }

    /**
     * Converts the days validator's exception into a DAYS_MAX error on entitledDays. The
     * exception's own message is dropped and replaced by the localized text.
     */
    private Collection<ErrorInfoBean> validateMaxEntitledDays(UserVacationInstanceUpdateRequestBean bean, UserVacationInstanceModel userVacationInstanceModel) {
        Collection<ErrorInfoBean> errorContainer = new LinkedList<>();

        try {
            daysManagementValidator.validateEntitledDaysNumber(userVacationInstanceModel, bean.getEntitledDays());
        } catch (VacmanException ex) {
            errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.DAYS_MAX.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationinstance.error.entitled.days.max"),
                    "entitledDays"));
        }

        return errorContainer;
    }

    /**
     * Each date arrives both as the raw string and as a parsed LocalDate. Format, year, presence
     * rules for the vacation kind, and order are checked independently, so one bad date can
     * produce several errors.
     */
    private Collection<ErrorInfoBean> validateDates(UserVacationInstanceUpdateRequestBean bean,
                                                    VacationTypeModel vacationTypeModel) {
        Collection<ErrorInfoBean> errorContainer = new LinkedList<>();

        // A non-blank string with no parsed date means the text could not be read as a date. A
        // blank string is treated as absent here, not as invalid.
        if (!StringUtils.isBlank(bean.getStartDate()) && bean.getStartLocalDate() == null) {
            errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.DATE_INVALID.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationinstance.error.date.invalid"),
                    "startDate"));
        }

        if (bean.getStartLocalDate() != null) {
            // The year check runs only on a date that parsed, so an unparseable date gets
            // DATE_INVALID and no year error.
            errorContainer.addAll(dateRestValidator.getDateYearIsValid("startDate",
                    bean.getStartLocalDate()));
        }

        if (!StringUtils.isBlank(bean.getEndDate()) && bean.getEndLocalDate() == null) {
            errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.DATE_INVALID.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationinstance.error.date.invalid"),
                    "endDate"));
        }

        if (bean.getEndLocalDate() != null) {
            errorContainer.addAll(dateRestValidator.getDateYearIsValid("endDate",
                    bean.getEndLocalDate()));
        }

        // ONE_TIME vacations need a start date. RECURRING ones must not send one, since their
        // dates cannot be changed through this update. A blank start on a RECURRING type is
        // accepted.
        if (StringUtils.isBlank(bean.getStartDate())) {
            if (vacationTypeModel.getKindType() == VacationKindType.ONE_TIME) {
                errorContainer.add(new ErrorInfoBean(FieldRestError.FIELD_REQUIRED.name(),
                        i18nHelper.getText("vacationmanager.rest.general.error.missing.field",
                                "startDate"),
                        "startDate"));
            }
        } else {
            if (vacationTypeModel.getKindType() == VacationKindType.RECURRING) {
                errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.DATE_UNCHANGABLE.name(),
                        i18nHelper.getText("vacationmanager.rest.vacationinstance.error.start.date.unchangable"),
                        "startDate"));
            }
        }

        // The end date follows the type's hasEndDate flag: it is required when the flag is set and
        // rejected when it is not. RECURRING types reject any non-blank end date, whatever the
        // flag.
        if (StringUtils.isBlank(bean.getEndDate())) {
            if (vacationTypeModel.isHasEndDate()) {
                errorContainer.add(new ErrorInfoBean(FieldRestError.FIELD_REQUIRED.name(),
                        i18nHelper.getText("vacationmanager.rest.general.error.missing.field",
                                "endDate"),
                        "endDate"));
            }
        } else {
            if (vacationTypeModel.getKindType() == VacationKindType.RECURRING) {
                errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.DATE_UNCHANGABLE.name(),
                        i18nHelper.getText("vacationmanager.rest.vacationinstance.error.end.date.unchangable"),
                        "endDate"));
            } else {
                if (!vacationTypeModel.isHasEndDate()) {
                    errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.DATE_UNCHANGABLE.name(),
                            i18nHelper.getText("vacationmanager.rest.vacationinstance.error.end.date.unchangable"),
                            "endDate"));
                }
            }
        }

        // The order check needs both parsed dates. Equal dates pass because only isAfter is
        // tested, so a one-day period is allowed.
        if (bean.getStartLocalDate() != null && bean.getEndLocalDate() != null) {
            if (bean.getStartLocalDate().isAfter(bean.getEndLocalDate())) {
                errorContainer.add(new ErrorInfoBean(VacationInstancesRestError.START_DATE_AFTER_END_DATE.name(),
                        i18nHelper.getText("vacationmanager.rest.general.error.startdate.after.enddate"),
                        "startDate"));
            }
        }

        return errorContainer;
    }

    /**
     * Validate add recurring instance bean.
     *
     * @param bean the bean
     */
    public void validateAddRecurringInstanceBean(RecurringInstanceAddBean bean) {
        // Only the presence and sign of entitledDays are checked. Whole-day format and the maximum
        // are not applied, so a value such as 2.25 passes.
        ErrorContainerBean errorContainer = new ErrorContainerBean();

        if (bean.getEntitledDays() == null) {
            errorContainer.add(FieldRestError.FIELD_REQUIRED.name(),
                    i18nHelper.getText("vacationmanager.rest.general.error.missing.field",
                            "entitledDays"));
        } else {
            if (bean.getEntitledDays() < 0) {
                errorContainer.add(VacationInstancesRestError.DAYS_NEGATIVE.name(),
                        i18nHelper.getText("vacationmanager.rest.general.error.negative.value",
                                "entitledDays"));
            }
        }

        if (errorContainer.containsErrors()) {
            throw new BadRequestRestException(errorContainer);
        }
    }

    /**
     * Validate user vacation instance exists.
     *
     * @param vacationInstanceId the vacation instance id
     */
    public void validateUserVacationInstanceExists(final Integer vacationInstanceId) {
        // A null result from the service is the only case treated as missing. The not-found error
        // is reported on the "id" field.
        if (userVacationInstanceService.getById(vacationInstanceId) == null) {
            throw new NotFoundRestException(VacationInstancesRestError.VACATION_INSTANCE_ID_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationinstance.error.not.found"),
                    "id");
        }
    }

    /**
     * The fraction is found by subtracting the truncated int value. Callers pass only non-null,
     * non-negative values. For a negative such as -1.5 the difference would be -0.5, which this
     * test does not accept. Values above Integer.MAX_VALUE are truncated to that maximum, so they
     * never pass.
     */
    private boolean isIntegerOrContainsHalfs(Double number) {
        return (number - number.intValue()) == 0 || (number - number.intValue()) == 0.5;
    }

    /**
     * Same subtraction as above, with only a zero remainder accepted. For example, 4.0 minus 4
     * gives 0 and passes.
     */
    private boolean isInteger(Double number) {
        return (number - number.intValue()) == 0;
    }

    /**
     * Validate get instances info params.
     *
     * @param userName the user name
     * @param startDate the start date
     * @param endDate the end date
     */
    public void validateGetInstancesInfoParams(String userName, String startDate, String endDate) {
        // Errors for the user and for the dates are gathered together and thrown once at the end.
        // A missing user and a bad date range are therefore reported in the same response.
        ErrorContainerBean errorContainer = new ErrorContainerBean();

        // Only null counts as missing. Any non-null name, including an empty one, goes on to the
        // lookup, and a null user from it gives USER_NOT_EXIST.
        if (userName == null) {
            errorContainer.add(FieldRestError.FIELD_REQUIRED.name(),
                    i18nHelper.getText("vacationmanager.rest.general.error.missing.field", "userName"),
                    "userName");
        } else {
            if (userManager.getUserByName(userName) == null) {
                errorContainer.add(VacationInstancesRestError.USER_NOT_EXIST.name(),
                        i18nHelper.getText("vacationmanager.rest.general.error.user.does.not.exist",
                                "userName"), "userName");
            }
        }

        // Start and end date have to be given together or not at all
        if (((startDate == null) ? 1 : 0) != ((endDate == null) ? 1 : 0)) {
            // Reaching this branch means exactly one date is null, so the null one is named as the
            // required field.
            if (startDate == null)  {
                errorContainer.add(FieldRestError.FIELD_REQUIRED.name(),
                        i18nHelper.getText("vacationmanager.rest.general.error.startdate.is.null"),
                        "startDate");
            } else {
                errorContainer.add(FieldRestError.FIELD_REQUIRED.name(),
                        i18nHelper.getText("vacationmanager.rest.general.error.enddate.is.null"),
                        "endDate");
            }
        } else {
            // Both dates are non-null here. Blank strings still count as given because only null
            // is tested, and both are passed to DateConverter for the order comparison.
            if (startDate != null && endDate != null) {
                if (DateConverter.stringToLocalDate(startDate).isAfter(DateConverter.stringToLocalDate(endDate))) {
                    errorContainer.add(VacationInstancesRestError.START_DATE_AFTER_END_DATE.name(),
                            i18nHelper.getText("vacationmanager.rest.general.error.startdate.after.enddate"),
                            "startDate");
                }
            }
        }

        if (errorContainer.containsErrors()) {
            throw new BadRequestRestException(errorContainer);
        }
    }

    /**
     * Validate is recurring.
     *
     * @param model the model
     */
    public void validateIsRecurring(UserVacationDefinitionModel model) {
        // The definition is reloaded by id, so the stored vacation type decides, not the type on
        // the passed model. An id with no stored definition would fail with NullPointerException
        // on the chained calls.
        if (userVacationDefinitionService.getById(model.getId().intValue())
                .getVacationTypeModel()
                .getKindType() == VacationKindType.ONE_TIME) {

            // Only ONE_TIME is rejected, so any other kind type passes. The error is reported on
            // "periodType", and the definition id fills the message.
            throw new BadRequestRestException(VacationDefinitionsRestError.ERROR_UPDATING_VACATION_DEFINITION.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationdefinition.error.not.recurring.kindtype",
                            model.getId()),
                    "periodType");
        }
    }
}
