/*
 * Handles the HR-only edit page for a single holiday scheme, extending the view action with two
 * operations chosen by the action parameter. One renames the scheme; the other imports holidays
 * from an uploaded ICS file into one or more schemes. validate records errors for the chosen
 * action, and doExecute performs it using the name and scheme ids filled in by the setters. After
 * an import the page renders through the parent's doExecute. getImportedHolidays and dateToString
 * then let the view list the imported holidays in date order, in the user's date format.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.action;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.importer.HolidaysImporter;

import webwork.action.ActionContext;
import webwork.action.ResultException;
import webwork.multipart.MultiPartRequestWrapper;

@Scanned
public class EditHolidayScheme extends ViewHolidayScheme {


    private static final Logger log = LoggerFactory.getLogger(EditHolidayScheme.class);


    /**
     * Values of the action parameter that doExecute and validate switch on. Any other value, or
     * none, falls through to the parent's behaviour.
     */
    private static final String ACTION_EDIT_NAME = "edit-name";
    private static final String ACTION_IMPORT_HOLIDAYS = "import-holidays";
    private final DateTimeFormatterFactory dateTimeFormatterFactory;

    private final I18nHelper i18nHelper;
    private final HolidaysImporter holidaysImporter;
    private final HolidaySchemeManagerService holidaySchemeManagerService;
    private final HolidaySchemeService holidaySchemeService;

    private String newHolidaySchemeName;
    /**
     * Ids of the schemes to import into, filled by setHolidaySchemeIds. The list is empty by
     * default, so an import request without ids imports nothing.
     */
    private List<Integer> holidaySchemeIdsToImportHolidaysTo = new ArrayList<>();
    /**
     * Result of the most recent import call, read by the view through getImportedHolidays.
     */
    private List<HolidayDataModel> importedHolidays = new ArrayList<>();

    @Inject
    public EditHolidayScheme(@ComponentImport I18nHelper i18nHelper,
        @ComponentImport ApplicationProperties applicationProperties,
        HolidaySchemeManagerService holidaySchemeManagerService,
        HolidayDataService holidayDataService, ConfigurationService configurationService,
        HolidaySchemeService holidaySchemeService,
        Gson gson,
        @ComponentImport DateTimeFormatterFactory dateTimeFormatterFactory, HolidaysImporter holidaysImporter) {
        super(applicationProperties, holidayDataService, configurationService,
            holidaySchemeService, gson
        );
        this.i18nHelper = i18nHelper;
        this.holidaySchemeManagerService = holidaySchemeManagerService;
        this.holidaySchemeService = holidaySchemeService;
        this.dateTimeFormatterFactory = dateTimeFormatterFactory;
        this.holidaysImporter = holidaysImporter;
    }

    @Override
    public boolean hasPermissionsToView() {
        // Narrower than the scheme list page: only HR may edit, and supervisors are not included.
        return isLoggedUserInGroup(VmGroup.HR);
    }

    @Override
    public String doExecute() throws Exception {

        if (getAction() != null) {
            switch (getAction()) {
                case ACTION_EDIT_NAME:
                    // Rebuilds the current scheme with only the name replaced, then redirects to
                    // the referring page instead of re-rendering.
                    holidaySchemeManagerService.update(
                        HolidaySchemeModel.builder(getScheme()).
                            name(newHolidaySchemeName)
                            .build());
                    return getRedirectToReferer();
                case ACTION_IMPORT_HOLIDAYS:
                    importHolidays();
                    // Import problems are added as errors inside importHolidays, and the page
                    // still renders through the parent so they show with the results.
                    return super.doExecute();
            }
        }
        return super.doExecute();
    }

    @Override
    protected void validate() throws ResultException {
        if (getAction() != null) {
            switch (getAction()) {
                case ACTION_EDIT_NAME:
                    // Rejects a null or whitespace-only name. The duplicate check below uses the
                    // untrimmed name and is skipped for null. Both checks write under the same
                    // "error" key.
                    if (newHolidaySchemeName == null || newHolidaySchemeName.trim().length() <= 0) {
                        getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.calendars.set.name.error.length"));
                    }
                    if (newHolidaySchemeName != null && holidaySchemeService.isAlreadyExistsWithName(newHolidaySchemeName)) {
                        getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.holiday.schemes.add.new.error.name.already.exists", newHolidaySchemeName));
                    }
                    break;
                case ACTION_IMPORT_HOLIDAYS:
                    // Only checks that a part named "file" arrived; the scheme ids are checked
                    // later, in importHolidays.
                    if (fileHasNotBeenSentInRequest()) {
                        addError("error", i18nHelper.getText("vacationmanager.action.manage.holiday.schemes.import.error.no.file"));
                    }
                    break;
            }
        }
        super.validate();
    }

    private boolean fileHasNotBeenSentInRequest() {
        // A null multipart request means the form was not sent as multipart, which counts as no
        // file.
        return ActionContext.getMultiPartRequest() == null ||
            ActionContext.getMultiPartRequest().getFile("file") == null;
    }

    private void importHolidays() {
        MultiPartRequestWrapper request = ActionContext.getMultiPartRequest();
        File file = request.getFile("file");
        // Unknown ids become null, so a single contains check can catch them before anything is
        // imported.
        List<HolidaySchemeModel> holidaySchemes = holidaySchemeIdsToImportHolidaysTo.stream()
            .map(holidaySchemeService::getById)
            .map(holidayScheme -> holidayScheme.orElse(null))
            .collect(Collectors.toList());
        // Reports the first missing id. For ids [3, 7] where 7 does not exist, the list is
        // [scheme3, null], indexOf(null) is 1 and the message names 7. No scheme is imported in
        // that case.
        if (holidaySchemes.contains(null)) {
            addError("error", i18nHelper.getText("vacationmanager.action.manage.holiday.schemes.import.error.no.scheme",
                String.valueOf(holidaySchemeIdsToImportHolidaysTo.get(holidaySchemes.indexOf(null)))));
            return;
        }
        // The same file is imported into each scheme in turn. Each pass replaces importedHolidays,
        // so it ends up holding the list returned for the last scheme. On an IOException the loop
        // stops: schemes already processed keep their import and the rest are skipped.
        for (HolidaySchemeModel holidayScheme : holidaySchemes) {
            try {
                importedHolidays = holidaysImporter.importFromIcs(file, holidayScheme);
            } catch (IOException exception) {
                addError("error", exception.getMessage());
                log.warn("cannot import holidays from file", exception);
                return;
            }
        }
    }

    public void setNewHolidaySchemeName(String newHolidaySchemeName) {
        this.newHolidaySchemeName = newHolidaySchemeName;
    }



    public void setHolidaySchemeIds(String[] holidaySchemeIds) {
        // Each id string must be a plain integer; otherwise Integer.parseInt throws
        // NumberFormatException.
        this.holidaySchemeIdsToImportHolidaysTo =
            Arrays.stream(holidaySchemeIds).map(Integer::parseInt).collect(Collectors.toList());
    }

    public List<HolidayDataModel> getImportedHolidays() {
        // Returns a new list sorted by date, ascending, and leaves the stored list in import
        // order.
        return importedHolidays.stream()
            .sorted(Comparator.comparing(HolidayDataModel::getDate))
            .collect(Collectors.toList());
    }

    public String dateToString(LocalDate date) {
        // Formats in the logged-in user's date style. The LocalDate is first converted with
        // DateConverter, because the formatter takes a Date.
        DateTimeFormatter dateTimeFormatter = dateTimeFormatterFactory.formatter()
                .forLoggedInUser().withStyle(DateTimeStyle.DATE);
        return dateTimeFormatter.format(DateConverter.toDate(date));
    }
}
