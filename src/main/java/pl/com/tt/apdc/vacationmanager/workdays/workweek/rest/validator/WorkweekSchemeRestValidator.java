/*
 * Checks workweek scheme requests before the REST resource calls the services, and reports
 * failures as BadRequestRestException or NotFoundRestException carrying a WorkweekSchemeRestError
 * name, a translated message and, for most, the offending field. The single-check methods throw on
 * the first problem. validateNewWorkweekScheme and validateUpdatedWorkweekSchemeFields instead
 * gather every problem in the shared errorContainerBean and throw once at the end. Those two are
 * synchronized because they reset and fill that one field, so two concurrent calls on the same
 * instance cannot mix their errors. The update check expects a bean already completed from the
 * stored scheme, with a non-null name and an existing id.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.rest.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.DayOfWeek;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.VacationManager;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.rest.enums.WorkweekSchemeRestError;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Named
public class WorkweekSchemeRestValidator {

    private final WorkweekSchemeService workweekSchemeService;
    private final I18nHelper i18nHelper;
    private final ConfigurationService configurationService;

    /**
     * Collects every error of one validateNewWorkweekScheme or validateUpdatedWorkweekSchemeFields
     * call, so that all of them go out in a single exception. It is reset at the start of each of
     * those calls, and validateWorkweekDays writes into it, so that helper must only run after
     * such a reset.
     */
    private ErrorContainerBean errorContainerBean;
    /**
     * 1440 minutes. A day may hold exactly this much work, since the check uses <=: 1440 passes
     * and 1441 fails.
     */
    private static final int MINUTES_IN_DAY = 24 * 60;

    @Inject
    public WorkweekSchemeRestValidator(WorkweekSchemeService workweekSchemeService,
                                       @ComponentImport I18nHelper i18nHelper,
                                       ConfigurationService configurationService) {
        this.workweekSchemeService = workweekSchemeService;
        this.i18nHelper = i18nHelper;
        this.configurationService = configurationService;
    }

    /**
     * Fails fast with one error. A blank name (null, empty or whitespace) gives NAME_EMPTY before
     * the store is searched for a taken name.
     */
    public void validateWorkweekSchemeNotExist(String schemeName) throws BadRequestRestException {
        if (StringUtils.isBlank(schemeName)) {
            throw new BadRequestRestException(WorkweekSchemeRestError.NAME_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.name.empty"), "name");
        }
        if (workweekSchemeService.isAlreadyExistsWithName(schemeName)) {
            throw new BadRequestRestException(WorkweekSchemeRestError.NAME_ALREADY_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.name.already.exist", schemeName), "name");
        }
    }

    /**
     * Used by update, delete and read by id, so that their later Optional.get() calls find a
     * value.
     */
    public void validateWorkweekSchemeExist(Integer schemeId) throws NotFoundRestException {
        if (!workweekSchemeService.getById(schemeId).isPresent()) {
            throw new NotFoundRestException(WorkweekSchemeRestError.ID_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.id.not.exist", schemeId));
        }
    }

    /**
     * The name checks are chained so one name gets at most one error, and a too-long name is never
     * looked up.
     */
    public synchronized void validateUpdatedWorkweekSchemeFields(WorkweekSchemeBean workweekSchemeBean) throws BadRequestRestException {
        errorContainerBean = new ErrorContainerBean();
        // get() assumes the id has already passed validateWorkweekSchemeExist.
        WorkweekSchemeModel oldWorkweekModel = workweekSchemeService.getById(workweekSchemeBean.getId()).get();

        // A name equal to the stored one skips the uniqueness lookup, so keeping a scheme's own
        // name does not count as a clash with itself.
        if (workweekSchemeBean.getName().length() > VacationManager.MAX_STRING_LENGTH) {
            errorContainerBean.add(WorkweekSchemeRestError.NAME_TOO_LONG.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.name.too.long"), "name");
        } else if (!workweekSchemeBean.getName().equals(oldWorkweekModel.getName())
                && workweekSchemeService.isAlreadyExistsWithName(workweekSchemeBean.getName())) {
            errorContainerBean.add(WorkweekSchemeRestError.NAME_ALREADY_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.name.already.exist", workweekSchemeBean.getName()), "name");
        }

        // Days are checked only for a valid type, because the same-minutes rule in
        // validateWorkweekDays depends on the type. An invalid type therefore hides any minutes
        // errors.
        if (!isWorkweekTypeCorrect(workweekSchemeBean.getType())) {
            errorContainerBean.add(WorkweekSchemeRestError.INVALID_WORKWEEK_SCHEME_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.type.not.correct"), "workweekMinutes");
        } else {
            validateWorkweekDays(workweekSchemeBean);
        }

        // All errors gathered above leave in one exception; with none, the method just returns.
        if (!errorContainerBean.getErrors().isEmpty()) {
            throw new BadRequestRestException(errorContainerBean);
        }
    }

    public synchronized void validateNewWorkweekScheme(WorkweekSchemeBean workweekSchemeBean) throws BadRequestRestException {
        errorContainerBean = new ErrorContainerBean();
        // A blank name skips the length and uniqueness checks, so it yields only NAME_EMPTY.
        if (StringUtils.isBlank(workweekSchemeBean.getName())) {
            errorContainerBean.add(WorkweekSchemeRestError.NAME_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.name.empty"), "name");
        } else {
            if (workweekSchemeBean.getName().length() > VacationManager.MAX_STRING_LENGTH) {
                errorContainerBean.add(WorkweekSchemeRestError.NAME_TOO_LONG.name(),
                        i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.name.too.long"), "name");
            } else if (workweekSchemeService.isAlreadyExistsWithName(workweekSchemeBean.getName())) {
                errorContainerBean.add(WorkweekSchemeRestError.NAME_ALREADY_EXIST.name(),
                        i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.name.already.exist", workweekSchemeBean.getName()), "name");
            }
        }

        if (workweekSchemeBean.getType() == null || !isWorkweekTypeCorrect(workweekSchemeBean.getType())) {
            errorContainerBean.add(WorkweekSchemeRestError.INVALID_WORKWEEK_SCHEME_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.type.not.correct"), "type");
        }

        // Unlike the update check, minutes are validated even when the type is invalid. With a
        // null or unknown type, only the null, size and 24-hour rules can fire, since the
        // same-minutes rule needs SAME_WORK_MINUTES_FOR_ALL_DAYS.
        validateWorkweekDays(workweekSchemeBean);

        if (!errorContainerBean.getErrors().isEmpty()) {
            throw new BadRequestRestException(errorContainerBean);
        }
    }

    /**
     * An unparseable date is detected by stringToLocalDate returning null. This error names no
     * field.
     */
    public void validateDate(String date) {
        if (DateConverter.stringToLocalDate(date) == null) {
            throw new BadRequestRestException(WorkweekSchemeRestError.INVALID_DATE_VALUE.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.vacman.date.not.correct"));
        }
    }

    public void validateWorkweekSchemeNotDefault(int workweekSchemeId) {
        if (isSchemeDefault(workweekSchemeId)) {
            throw new BadRequestRestException(WorkweekSchemeRestError.DEFAULT_SCHEME.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.default", workweekSchemeId));
        }
    }

    /**
     * Compares against the default scheme, asked from the configuration service on each call.
     */
    private boolean isSchemeDefault(int workweekSchemeId) {
        return configurationService.getConfiguration().getDefaultWorkweekScheme().getId() == workweekSchemeId;
    }

    /**
     * Only the two listed types pass; null fails too, since it equals neither.
     */
    private boolean isWorkweekTypeCorrect(WorkweekSchemeType workweekSchemeType) {
        return workweekSchemeType == WorkweekSchemeType.SAME_WORK_MINUTES_FOR_ALL_DAYS ||
                workweekSchemeType == WorkweekSchemeType.SEPARATE_WORK_MINUTES_FOR_EACH_DAY;
    }

    /**
     * Reports at most one minutes error, checked in this order. The null and size check must come
     * first, because the 24-hour check unboxes each value, and a null map or value would throw
     * NullPointerException.
     */
    private void validateWorkweekDays(WorkweekSchemeBean workweekSchemeBean) {
        if (isMinutesContainsNullValues(workweekSchemeBean)) {
            errorContainerBean.add(WorkweekSchemeRestError.MINUTES_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.minutes.empty"), "workweekMinutes");
        } else if (!isMinutesLessThan24Hours(workweekSchemeBean.getWorkweekMinutes())) {
            errorContainerBean.add(WorkweekSchemeRestError.MINUTES_MORE_THAN_24_HOURS.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.minutes.more.than.24.hours"), "workweekMinutes");
        } else if (workweekSchemeBean.getType() == WorkweekSchemeType.SAME_WORK_MINUTES_FOR_ALL_DAYS &&
                isMinutesNotSameForEveryDay(workweekSchemeBean)) {
            errorContainerBean.add(WorkweekSchemeRestError.MINUTES_NOT_CORRECT_WITH_SCHEME_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.workdays.workweek.error.scheme.minutes.not.correct.with.type"), "workweekMinutes");
        }
    }

    private boolean isMinutesLessThan24Hours(Map<DayOfWeek, Integer> minutes) {
        return minutes.values().stream().allMatch(min -> min <= MINUTES_IN_DAY);
    }

    /**
     * Zero days are left out, so they never break the same-minutes rule. 480 for Monday to Friday
     * and 0 for the weekend gives one distinct value and passes; 480 on Monday and 420 on Friday
     * gives two and fails; all zeros gives none and passes.
     */
    private boolean isMinutesNotSameForEveryDay(WorkweekSchemeBean workweekSchemeBean) {
        return workweekSchemeBean.getWorkweekMinutes()
                .values()
                .stream()
                .filter(minutes -> minutes != 0)
                .distinct()
                .count() > 1;
    }

    /**
     * Also true when the map does not hold exactly seven entries. Since keys are DayOfWeek, which
     * has seven constants, size 7 means every weekday is present. A six-day body fails here on
     * create, while a shorter PATCH body has already been merged with the stored days.
     */
    private boolean isMinutesContainsNullValues(WorkweekSchemeBean workweekSchemeBean) {
        if (workweekSchemeBean.getWorkweekMinutes() == null) {
            return true;
        }
        boolean containsNullValues = workweekSchemeBean.getWorkweekMinutes()
                .values()
                .stream()
                .anyMatch(Objects::isNull);
        return containsNullValues || workweekSchemeBean.getWorkweekMinutes().values().size() != 7;
    }
}
