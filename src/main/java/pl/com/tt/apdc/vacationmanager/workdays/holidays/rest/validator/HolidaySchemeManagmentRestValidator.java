/*
 * Checks holiday scheme requests before they reach the services. Each check throws a
 * BadRequestRestException or NotFoundRestException with a HolidaySchemeRestError code, a message
 * from I18nHelper and, where a field is named, "name". Name checks call trim() on the name, so
 * except for the two NotEmpty checks they need a non-null name: run the matching NotEmpty check
 * first. Create and update each have their own variant for uniqueness and emptiness. The update
 * variants let a scheme keep its own name and let a null name through.
 * validateHolidaySchemeNotDefault asks ConfigurationService for the default scheme and rejects
 * changes to it.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.VacationManager;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.enums.HolidaySchemeRestError;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

@Named
public class HolidaySchemeManagmentRestValidator {

    private final HolidaySchemeService holidaySchemeService;
    private final I18nHelper i18nHelper;
    /**
     * Used only to read the configured default scheme in isHolidaySchemeDefault.
     */
    private final ConfigurationService configurationService;

    @Inject
    public HolidaySchemeManagmentRestValidator(HolidaySchemeService holidaySchemeService,
                                               @ComponentImport I18nHelper i18nHelper,ConfigurationService configurationService) {
        this.holidaySchemeService = holidaySchemeService;
        this.i18nHelper = i18nHelper;
        this.configurationService=configurationService;
    }

    public void validateHolidaySchemeNameExist(String holidaySchemeName) throws NotFoundRestException {
        // The lookup uses the trimmed name, while the untrimmed name goes into the message;
        // calling trim() means a null name cannot be passed here.
        if (!holidaySchemeService.isAlreadyExistsWithName(holidaySchemeName.trim())) {
            throw new NotFoundRestException(
                    HolidaySchemeRestError.NAME_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.scheme.error.scheme.name.not.exist", holidaySchemeName),
                    "name"
            );
        }
    }

    public void validateHolidaySchemeNameNotExist(HolidaySchemeBean holidaySchemeBean) throws BadRequestRestException {
        // Used on create. Names are compared after trimming, so " Summer " collides with an
        // existing "Summer".
        if (holidaySchemeService.isAlreadyExistsWithName(holidaySchemeBean.getName().trim())) {
            throw new BadRequestRestException(
                    HolidaySchemeRestError.NAME_ALREADY_EXIST.name(),
                    i18nHelper.getText(
                            "vacationmanager.rest.holidays.scheme.error.scheme.name.already.exist",
                            holidaySchemeBean.getName().trim()
                    ),
                    "name"
            );
        }
    }

    public void validateUpdatedHolidaySchemeNameNotExist(HolidaySchemeBean holidaySchemeBean) throws BadRequestRestException {
        // Fetches the current name stored for the scheme being updated. An unknown id gives "", so
        // any existing name then counts as taken.
        String nameOfExistingHolidaySchemeWithId = holidaySchemeService
                .getById(holidaySchemeBean.getId())
                .map(HolidaySchemeModel::getName).orElse("");
        // A name is rejected only when another scheme holds it. For example, updating scheme 4
        // named "PL" with name "PL" finds the name exists, but it equals the scheme's own name, so
        // nothing is thrown. The stored name is compared as is with the trimmed input.
        if (holidaySchemeService.isAlreadyExistsWithName(holidaySchemeBean.getName().trim()) &&
                !nameOfExistingHolidaySchemeWithId.equals(holidaySchemeBean.getName().trim())) {
            throw new BadRequestRestException(
                    HolidaySchemeRestError.NAME_ALREADY_EXIST.name(),
                    i18nHelper.getText(
                            "vacationmanager.rest.holidays.scheme.error.scheme.name.already.exist",
                            holidaySchemeBean.getName().trim()
                    ),
                    "name"
            );
        }
    }

    public void validateHolidaySchemeNameNotEmpty(HolidaySchemeBean holidaySchemeBean) throws BadRequestRestException {
        // Used on create, where blank includes null, so a missing name fails here.
        if (StringUtils.isBlank(holidaySchemeBean.getName())) {
            throw new BadRequestRestException(
                    HolidaySchemeRestError.NAME_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.scheme.error.scheme.name.empty"),
                    "name"
            );
        }
    }

    public void validateUpdatedHolidaySchemeNameNotEmpty(HolidaySchemeBean holidaySchemeBean) throws BadRequestRestException {
        // On update a null name passes, leaving the name unchanged; only a name that is present
        // but blank, such as "" or "  ", fails.
        if (holidaySchemeBean.getName() != null && StringUtils.isBlank(holidaySchemeBean.getName())) {
            throw new BadRequestRestException(
                    HolidaySchemeRestError.NAME_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.scheme.error.scheme.name.empty"),
                    "name"
            );
        }
    }

    public void validateHolidaySchemeNameLength(HolidaySchemeBean holidaySchemeBean) throws BadRequestRestException {
        // The length is taken after trimming: a name of exactly MAX_STRING_LENGTH characters
        // passes, and one more character fails.
        if (holidaySchemeBean.getName().trim().length() > VacationManager.MAX_STRING_LENGTH) {
            throw new BadRequestRestException(
                    HolidaySchemeRestError.NAME_TOO_LONG.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.scheme.error.scheme.name.too.long"),
                    "name"
            );
        }
    }
    public void validateHolidaySchemeIdExist(Integer holidaySchemeId) throws NotFoundRestException {
        // A NotFoundRestException without a field name, with the id placed into the message.
        if (!holidaySchemeService.getById(holidaySchemeId).isPresent()) {
            throw new NotFoundRestException(
                    HolidaySchemeRestError.ID_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.scheme.error.scheme.id.not.exist", holidaySchemeId)
            );
        }
    }
    public void validateHolidaySchemeNotDefault(Integer holidaySchemeId){
        // Rejects any change aimed at the configured default scheme.
        if(isHolidaySchemeDefault(holidaySchemeId)) {
            throw new BadRequestRestException(
                    HolidaySchemeRestError.DEFAULT_SCHEME.name(),
                    i18nHelper.getText("vacationmanager.rest.holidays.scheme.error.scheme.default",holidaySchemeId)
            );
        }
    }
    /**
     * The Integer argument is unboxed into the int parameter when this is called, so a null id
     * throws NullPointerException. The comparison is numeric because one side is a primitive.
     */
    private boolean isHolidaySchemeDefault(int holidaySchemeId) {
        return configurationService.getConfiguration().getDefaultHolidayScheme().getId() == holidaySchemeId;
    }
}
