/*
 * Checks incoming holiday request data and throws REST exceptions that carry a HolidayRestError
 * code and a message translated by I18nHelper. Most checks stop at the first problem and throw at
 * once. validateNewHoliday instead gathers every missing field in an ErrorContainerBean and throws
 * once, so a client sees all of them together. Existence and scheme-membership checks look
 * holidays up through HolidayDataService. validateHolidayInScheme calls get() on that lookup, so
 * validateHolidayExist must run for the same id first.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.core.VacationManager;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.enums.HolidayRestError;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;

/**
 * Class for validation incoming holiday requests
 */
@Named
public class HolidayManagementRestValidation {

    private final I18nHelper i18nHelper;
    private final HolidayDataService holidayDataService;

    @Inject
    public HolidayManagementRestValidation(@ComponentImport I18nHelper i18nHelper,
                                           HolidayDataService holidayDataService) {
        this.i18nHelper = i18nHelper;
        this.holidayDataService = holidayDataService;
    }

    /**
     * The blank test reads the description field and reports it as NAME_EMPTY against
     * "HolidayData". Null, "" and "   " all fail.
     */
    public void validateHolidayNameNotEmpty(HolidayDataBean holidayDataBean) {
        if (StringUtils.isBlank(holidayDataBean.getDescription())) {
            throw new BadRequestRestException(
                    HolidayRestError.NAME_EMPTY.name(),
                    i18nHelper.getText(
                            "vacationmanager.workdays.holidays.rest.validation.error.new.holiday.empty.name"
                    ),
                    "HolidayData"
            );
        }
    }

    public void validateNewHoliday(HolidayDataBean holidayDataBean) throws BadRequestRestException {
        ErrorContainerBean errorContainerBean = new ErrorContainerBean();
        // The checks are separate ifs, not else-if, so every failing field is added. For example,
        // a bean with a null yearly flag and a null date collects two errors.
        if (StringUtils.isBlank(holidayDataBean.getDescription())){
            errorContainerBean.add(
                    HolidayRestError.DESCRIPTION_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.error.new.holiday.description.empty"),
                    "description"
            );
        } if (holidayDataBean.getYearly() == null){
            errorContainerBean.add(
                    HolidayRestError.INVALID_YEARLY_VALUE.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.error.new.holiday.yearly.empty"),
                    "yearly"
            );
        } if (holidayDataBean.getDate() == null) {
            errorContainerBean.add(
                    HolidayRestError.INVALID_DATE.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.error.new.holiday.date.empty"),
                    "date"
            );
        }

        // An empty container means the bean is valid and the method returns normally; otherwise
        // all collected errors go out in one BadRequestRestException.
        if(!errorContainerBean.getErrors().isEmpty()) {
            throw new BadRequestRestException(errorContainerBean);
        }
    }

    /**
     * A missing holiday is reported as not found rather than bad request, and the id is passed
     * into the translated message.
     */
    public void validateHolidayExist(Integer holidayId) throws NotFoundRestException {
        if (!holidayDataService.getById(holidayId).isPresent()) {
            throw new NotFoundRestException(HolidayRestError.ID_NOT_EXIST.name(), i18nHelper
                    .getText("vacationmanager.rest.holidays.error.id.not.exist", holidayId));
        }
    }

    /**
     * A null holidayId skips the check entirely. A non-null id must already exist, because the
     * lookup below is unwrapped with get().
     */
    public void validateHolidayInScheme(Integer schemeId, Integer holidayId) throws BadRequestRestException {
        if(holidayId != null) {
            HolidayDataModel holiday = holidayDataService.getById(holidayId).get();
            // Objects.equals compares the ids by value and tolerates a null on either side. For
            // example, a holiday stored in scheme 3 with schemeId 5 throws.
            if (!Objects.equals(holiday.getHolidayScheme().getId(), schemeId)) {
                throw new BadRequestRestException(HolidayRestError.ID_NOT_EXIST_IN_SCHEME.name(), i18nHelper
                        .getText(
                                "vacationmanager.rest.holidays.scheme.error.data.id.not.exist.in.scheme",
                                holidayId.toString(),
                                schemeId.toString()
                        )
                );
            }
        }
    }

    public void validateHolidayDescriptionLength(String holidayDescription) throws BadRequestRestException {
        // A null description passes. Length is measured after trimming, so surrounding spaces
        // never count, and a length exactly equal to MAX_STRING_LENGTH passes.
        if (holidayDescription != null && holidayDescription.trim().length() > VacationManager.MAX_STRING_LENGTH) {
            throw new BadRequestRestException(
                    HolidayRestError.DESCRIPTION_TOO_LONG.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.scheme.error.description.too.long"),
                    "description"
            );
        }
    }
}
