/*
 * Validates REST input for user vacation definitions: the fields of a new definition against its
 * vacation type, the added or updated day limit, whether a stored definition exists and is
 * recurring, and whether a user already holds a definition of a recurring kind. The bean check
 * gathers every field problem into one error container and throws once. The other methods throw a
 * bad-request or not-found exception at the first failed rule. Localized messages come from the
 * injected I18nHelper, and stored definitions are read through the two services.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest.validator;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.DateRestValidator;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationDefinitionUpdateBean;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.VacationDefinitionsRestError;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;

@Named
public class VacationDefinitionRestValidator {

    private final I18nHelper i18nHelper;
    private final UserVacationDefinitionService userVacationDefinitionService;
    private final VacationManagementService vacationManagementService;
    private final DateRestValidator dateRestValidator;

    @Inject
    public VacationDefinitionRestValidator(@ComponentImport I18nHelper i18nHelper,
                                           UserVacationDefinitionService userVacationDefinitionService,
                                           VacationManagementService vacationManagementService,
                                           DateRestValidator dateRestValidator
                                        ) {
        this.i18nHelper = i18nHelper;
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.vacationManagementService = vacationManagementService;
        this.dateRestValidator = dateRestValidator;
    }

    public void validateUserVacationDefinitionBean(UserVacationDefinitionBean userVacationDefinitionBean, VacationTypeModel vacationKindModel) {
        // Errors collect here so a client sees all missing or invalid fields in one response
        // instead of fixing them one at a time.
        ErrorContainerBean errorContainer = new ErrorContainerBean();

        if (userVacationDefinitionBean.getStartDate() == null) {
            errorContainer.add(
                    VacationDefinitionsRestError.START_DATE_IS_EMPTY.toString(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.start.date.empty"),
                    "startDate");
        } else {
            // The date validator runs only when a start date was given, so a missing date yields
            // one error, not two.
            errorContainer.addAll(dateRestValidator.getDateYearIsValid("startDate", userVacationDefinitionBean.getStartLocalDate()));
        }

        // The day limit is required only when the vacation type has a day limit; its sign and
        // format are not checked here.
        if (vacationKindModel.isHasDayLimit() && userVacationDefinitionBean.getDayLimit() == null) {
            errorContainer.add(
                    VacationDefinitionsRestError.DAY_LIMIT_IS_EMPTY.toString(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.day.limit.empty"),
                    "dayLimit");
        }

        // End-date rules apply only to one-time types that have an end date; for other types any
        // end date in the bean is ignored.
        if (vacationKindModel.isHasEndDate() && vacationKindModel.getKindType() == VacationKindType.ONE_TIME) {
            if (userVacationDefinitionBean.getEndDate() == null) {
                errorContainer.add(
                        VacationDefinitionsRestError.END_DATE_IS_EMPTY.toString(),
                        i18nHelper.getText("vacationmanager.rest.vacationtype.error.valid.through.empty"),
                        "endDate");
            } else {
                errorContainer.addAll(dateRestValidator.getDateYearIsValid("endDate", userVacationDefinitionBean.getEndLocalDate()));

                // The start-date null test keeps the comparison from running without a start date;
                // isAfter is strict, so a start equal to the end passes.
                if ((userVacationDefinitionBean.getStartDate() != null) && isStartDateAfterValidThrough(userVacationDefinitionBean)) {
                    errorContainer.add(
                            VacationDefinitionsRestError.START_DATE_IS_INVALID.toString(),
                            i18nHelper.getText("vacationmanager.rest.vacationtype.error.start.date.after.valid.through"),
                            "startDate");
                }
            }
        }

        // Thrown only once, after all checks, with the whole container.
        if (errorContainer.containsErrors()) {
            throw new BadRequestRestException(errorContainer);
        }
    }

    private boolean isStartDateAfterValidThrough(UserVacationDefinitionBean bean) {
        return bean.getStartLocalDate().isAfter(bean.getEndLocalDate());
    }

    /**
     * The sign is checked before the format, so a negative value always gets the negative-limit
     * error. Daily-or-half-daily types accept whole and half values, and every other period type
     * accepts only whole values: 1.5 passes the first and fails the second, while 2.0 passes both.
     */
    public void validateAddedDays(Double addedDays, VacationDocumentPeriodType vacationDocumentPeriodType) {

        if(addedDays < 0) {
            throw new BadRequestRestException(
                    VacationDefinitionsRestError.DAY_LIMIT_IS_NEGATIVE.toString(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.day.limit.is.negative"),
                    "dayLimit");
        }
        if (vacationDocumentPeriodType == VacationDocumentPeriodType.DAILY_OR_HALF_DAILY) {
            if (!isIntegerOrContainsHalfs(addedDays)) {
                throw new BadRequestRestException(
                        VacationDefinitionsRestError.DAY_LIMIT_FORMAT_IS_INVALID.toString(),
                        i18nHelper.getText("vacationmanager.rest.vacationtype.error.day.limit.not.daily.or.half.daily"),
                        "dayLimit");
            }
        } else {
            if (!(isInteger(addedDays))) {
                throw new BadRequestRestException(
                        VacationDefinitionsRestError.DAY_LIMIT_FORMAT_IS_INVALID.toString(),
                        i18nHelper.getText("vacationmanager.rest.vacationtype.error.day.limit.not.integer"),
                        "dayLimit");
            }
        }
    }


    /**
     * intValue truncates, so 3.0 leaves 0 and 3.5 leaves 0.5; a value beyond the int range
     * saturates at the int maximum and so is never reported as a whole number.
     */
    private boolean isInteger(Double number) {
        return number - number.intValue() == 0;
    }

    /**
     * The half test uses the absolute difference: 2.5 gives 0.5 and passes, while 2.25 gives 0.25
     * and fails.
     */
    private boolean isIntegerOrContainsHalfs(Double number) {
        return (number - number.intValue() == 0)
                ||  (Math.abs(number.intValue() - number) == 0.5);
    }

    /**
     * The null check comes first because the next comparison unboxes the limit; zero is accepted.
     * Unlike validateAddedDays, no whole or half format is enforced.
     */
    public void validateDayLimit(VacationDefinitionUpdateBean bean) {
        if (bean.getDayLimit() == null) {
            throw new BadRequestRestException(
                    VacationDefinitionsRestError.DAY_LIMIT_IS_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.day.limit.empty"),
                    "dayLimit");
        }

        if (bean.getDayLimit() < 0) {
            throw new BadRequestRestException(
                    VacationDefinitionsRestError.DAY_LIMIT_IS_NEGATIVE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.day.limit.is.negative"),
                    "dayLimit");
        }
    }

    /**
     * A null result from the service lookup is treated as absence and turned into a not-found
     * exception carrying the id in its message.
     */
    public void validateVacationDefinitionExist(int vacationDefinitionId) {
        UserVacationDefinitionModel userVacationDefinitionModel = userVacationDefinitionService.getById(vacationDefinitionId);
        if( userVacationDefinitionModel == null) {
            throw new NotFoundRestException(
                    VacationDefinitionsRestError.VACATION_DEFINITIONS_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationdefinition.error.does.not.exist", vacationDefinitionId));
        }
    }

    public void validateIsRecurringVacation(int vacationDefinitionId) {
        // The definition must exist, because the lookup result is dereferenced. Call
        // validateVacationDefinitionExist first. Every kind except ONE_TIME passes.
        VacationTypeModel vacationTypeModel = userVacationDefinitionService.getById(vacationDefinitionId).getVacationTypeModel();
        if(vacationTypeModel.getKindType() == VacationKindType.ONE_TIME) {
            throw new BadRequestRestException(
                    VacationDefinitionsRestError.VACATION_DEFINITIONS_NOT_RECURRING.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationdefinition.error.not.recurring.kindtype", vacationDefinitionId));
        }
    }

    /**
     * Only the RECURRING kind is restricted; for any other kind the condition short-circuits
     * before the lookup. A recurring kind is rejected as soon as the user has at least one
     * definition for that kind's id, and the message names the kind.
     */
    public void validateUserHasNoDefinitionForRecurringVacationKind(ApplicationUser user, VacationTypeModel model) {
        if(model.getKindType() == VacationKindType.RECURRING &&
                vacationManagementService.getUserVacationDefinitionService().getByUserAndVacationKind(user, model.getId()).size() > 0) {
            throw new BadRequestRestException(
                    VacationDefinitionsRestError.USER_HAS_DEFINITION_RECURRING_VACATION.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationdefinition.error.user.already.has.recurring.vacation.definition", model.getName()));
        }
    }
}
